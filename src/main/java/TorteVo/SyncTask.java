package TorteVo;

/** A replication of a table into a provider's database. */
public class SyncTask {
}
