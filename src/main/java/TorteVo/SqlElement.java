package TorteVo;

/** An element of the tree that TreeRewriter walks. */
abstract class SqlElement {
}
