/*
 * Produces a stream of 32-bit pseudo-random ints from a 256-word internal memory m, refilling a
 * 256-word output buffer r in batches. The constructor and setSeed reset state and call initState.
 * initState scrambles eight mixing words, fills m from them (folding in the seed held in r when
 * seeded) and runs one generate pass. next then hands out r from the top index down, and calls
 * generate again whenever the buffer is used up. aa, bb and cc carry over between generate passes,
 * so every batch depends on all earlier ones; all arithmetic wraps modulo 2^32 as Java int
 * arithmetic does.
 */
package TorteVo;

// ISAAC-style pseudo-random generator.
public class IsaacRandom {
    /**
     * Accumulators carried across generate calls: cc counts passes, bb holds the last output word
     * written, and aa is stirred by a shift at each step.
     */
    private int aa, bb, cc;

    /**
     * Internal memory of 256 words, rewritten in place by every generate pass and never returned
     * directly.
     */
    private int[] m = new int[256];
    /**
     * Output buffer of 256 words; setSeed also uses it to hold the seed until initState has read
     * it, after which generate overwrites it.
     */
    private int[] r;
    /**
     * Index of the next word to hand out from r, counting down; it is 256 right after initState,
     * so the first next returns r[255].
     */
    private int cursor;

    /**
     * Unseeded: m is filled from the fixed mixing words alone, so every instance made this way
     * produces the same sequence.
     */
    public IsaacRandom() {
        this.r = new int[256];
        this.initState(false);
    }

    /**
     * The post-decrement tests the old value: from 256 down to 1 it just steps down and returns
     * r[cursor], giving r[255] through r[0]. When the old value is 0 it refills r and restarts at
     * 255. Example: after initState cursor is 256, calls 1 to 256 return r[255] down to r[0], and
     * call 257 triggers generate and returns the new r[255].
     */
    public int next() {
        if (this.cursor-- == 0) {
            this.generate();
            this.cursor = 255;
        }
        return this.r[this.cursor];
    }

    /**
     * Replaces all state with a fresh one derived from seed, which must not be null. Up to 256
     * words are copied into r; a shorter seed leaves the remaining words zero and extra words are
     * ignored. Example: a 3-word seed fills r[0..2] and r[3..255] stay 0.
     */
    public void setSeed(int[] seed) {
        this.m = new int[256];
        this.r = new int[256];
        this.aa = 0;
        this.bb = 0;
        this.cc = 0;
        System.arraycopy(seed, 0, this.r, 0, (this.r.length < seed.length) ? this.r.length : seed.length);
        this.initState(true);
    }

    /**
     * Fills m from eight mixing words and primes the first output batch; useSeed selects whether
     * the words currently held in r are folded in.
     */
    private void initState(boolean useSeed) {
        // golden ratio
        int s0 = 0x9E3779B9;
        int s1 = 0x9E3779B9;
        int s2 = 0x9E3779B9;
        int s3 = 0x9E3779B9;
        int s4 = 0x9E3779B9;
        int s5 = 0x9E3779B9;
        int s6 = 0x9E3779B9;
        int s7 = 0x9E3779B9;

        // Four rounds of mixing spread the identical starting words before any memory is written.
        for (int set = 0; set < 4; ++set) {
            s7 ^= s6 << 11;
            s4 += s7;
            s6 += s5;
            s6 ^= s5 >>> 2;
            s3 += s6;
            s5 += s4;
            s5 ^= s4 << 8;
            s2 += s5;
            s4 += s3;
            s4 ^= s3 >>> 16;
            s1 += s4;
            s3 += s2;
            s3 ^= s2 << 10;
            s0 += s3;
            s2 += s1;
            s2 ^= s1 >>> 4;
            s7 += s2;
            s1 += s0;
            s1 ^= s0 << 8;
            s6 += s1;
            s0 += s7;
            s0 ^= s7 >>> 9;
            s5 += s0;
            s7 += s6;
        }

        if (useSeed) {
            // First seeded pass: each group of eight seed words from r is added into the mixing
            // words, mixed, and written to the matching eight slots of m.
            for (int i = 0; i < 256; i += 8) {
                s7 += this.r[i];
                s6 += this.r[i + 1];
                s5 += this.r[i + 2];
                s4 += this.r[i + 3];
                s3 += this.r[i + 4];
                s2 += this.r[i + 5];
                s1 += this.r[i + 6];
                s0 += this.r[i + 7];

                s7 ^= s6 << 11;
                s4 += s7;
                s6 += s5;
                s6 ^= s5 >>> 2;
                s3 += s6;
                s5 += s4;
                s5 ^= s4 << 8;
                s2 += s5;
                s4 += s3;
                s4 ^= s3 >>> 16;
                s1 += s4;
                s3 += s2;
                s3 ^= s2 << 10;
                s0 += s3;
                s2 += s1;
                s2 ^= s1 >>> 4;
                s7 += s2;
                s1 += s0;
                s1 ^= s0 << 8;
                s6 += s1;
                s0 += s7;
                s0 ^= s7 >>> 9;
                s5 += s0;
                s7 += s6;

                this.m[i] = s7;
                this.m[i + 1] = s6;
                this.m[i + 2] = s5;
                this.m[i + 3] = s4;
                this.m[i + 4] = s3;
                this.m[i + 5] = s2;
                this.m[i + 6] = s1;
                this.m[i + 7] = s0;
            }

            // Second pass feeds the first pass's m back in, carrying state that already depends on
            // the whole seed, so every seed word reaches every slot of m and not only the slots
            // after it.
            for (int i = 0; i < 256; i += 8) {
                s7 += this.m[i];
                s6 += this.m[i + 1];
                s5 += this.m[i + 2];
                s4 += this.m[i + 3];
                s3 += this.m[i + 4];
                s2 += this.m[i + 5];
                s1 += this.m[i + 6];
                s0 += this.m[i + 7];

                s7 ^= s6 << 11;
                s4 += s7;
                s6 += s5;
                s6 ^= s5 >>> 2;
                s3 += s6;
                s5 += s4;
                s5 ^= s4 << 8;
                s2 += s5;
                s4 += s3;
                s4 ^= s3 >>> 16;
                s1 += s4;
                s3 += s2;
                s3 ^= s2 << 10;
                s0 += s3;
                s2 += s1;
                s2 ^= s1 >>> 4;
                s7 += s2;
                s1 += s0;
                s1 ^= s0 << 8;
                s6 += s1;
                s0 += s7;
                s0 ^= s7 >>> 9;
                s5 += s0;
                s7 += s6;

                this.m[i] = s7;
                this.m[i + 1] = s6;
                this.m[i + 2] = s5;
                this.m[i + 3] = s4;
                this.m[i + 4] = s3;
                this.m[i + 5] = s2;
                this.m[i + 6] = s1;
                this.m[i + 7] = s0;
            }
        } else {
            // Unseeded path: a single pass fills m from the mixing words alone, since there is no
            // seed to spread.
            for (int i = 0; i < 256; i += 8) {
                s7 ^= s6 << 11;
                s4 += s7;
                s6 += s5;
                s6 ^= s5 >>> 2;
                s3 += s6;
                s5 += s4;
                s5 ^= s4 << 8;
                s2 += s5;
                s4 += s3;
                s4 ^= s3 >>> 16;
                s1 += s4;
                s3 += s2;
                s3 ^= s2 << 10;
                s0 += s3;
                s2 += s1;
                s2 ^= s1 >>> 4;
                s7 += s2;
                s1 += s0;
                s1 ^= s0 << 8;
                s6 += s1;
                s0 += s7;
                s0 ^= s7 >>> 9;
                s5 += s0;
                s7 += s6;

                this.m[i] = s7;
                this.m[i + 1] = s6;
                this.m[i + 2] = s5;
                this.m[i + 3] = s4;
                this.m[i + 4] = s3;
                this.m[i + 5] = s2;
                this.m[i + 6] = s1;
                this.m[i + 7] = s0;
            }
        }

        // Primes r with a first batch; setting cursor to 256 afterwards lets next serve it from
        // r[255] downward before the next refill.
        this.generate();
        this.cursor = 256;
    }

    /**
     * Rewrites all 256 words of m and r in one pass. Each step reads x = m[i], stirs aa with a
     * shift and adds m[j], a word from the opposite half. It stores y = aa + bb + m[bits 2..9 of
     * x] back into m[i], and outputs bb = x + m[bits 10..17 of y] into r[i].
     */
    private void generate() {
        // cc grows by one per pass and is added into bb, so repeated passes start from different
        // bb values.
        this.cc++;
        this.bb += this.cc;
        int i = 0;
        // j starts in the second half, so the first 128 words are mixed with words 128..255.
        int j = 128;

        // four steps per pass; the loop header supplies the last increment
        for (; i < 128; i++) {
            int x = this.m[i];
            // The shift amounts cycle through 13 left, 6 right, 2 left and 16 right across the
            // four steps of each pass.
            this.aa ^= this.aa << 13;
            this.aa += this.m[j];
            j++;
            // (x & 0x3FC) >>> 2 takes bits 2..9 of x as an index from 0 to 255. Example: x = 0xABC
            // gives 0xABC & 0x3FC = 0x2BC, and 0x2BC >>> 2 = 0xAF = 175.
            int y = this.aa + this.bb + this.m[((x & 0x3FC)) >>> 2];
            this.m[i] = y;
            // Shifting y right by 8 first makes the same mask pick bits 10..17 of y, a different
            // part of the word than the first lookup.
            this.bb = x + this.m[((y >>> 8) & 0x3FC) >>> 2];
            this.r[i] = this.bb;
            i++;

            int x2 = this.m[i];
            this.aa ^= this.aa >>> 6;
            this.aa += this.m[j];
            j++;
            int y2 = this.aa + this.bb + this.m[((x2 & 0x3FC)) >>> 2];
            this.m[i] = y2;
            this.bb = x2 + this.m[((y2 >>> 8) & 0x3FC) >>> 2];
            this.r[i] = this.bb;
            i++;

            int x3 = this.m[i];
            this.aa ^= this.aa << 2;
            this.aa += this.m[j];
            j++;
            int y3 = this.aa + this.bb + this.m[((x3 & 0x3FC)) >>> 2];
            this.m[i] = y3;
            this.bb = x3 + this.m[((y3 >>> 8) & 0x3FC) >>> 2];
            this.r[i] = this.bb;
            i++;

            int x4 = this.m[i];
            this.aa ^= this.aa >>> 16;
            this.aa += this.m[j];
            j++;
            int y4 = this.aa + this.bb + this.m[((x4 & 0x3FC)) >>> 2];
            this.m[i] = y4;
            this.bb = x4 + this.m[((y4 >>> 8) & 0x3FC) >>> 2];
            this.r[i] = this.bb;
        }

        // Second half: i runs on from 128 to 255 while j wraps back to 0..127, so each half is
        // mixed with the other.
        j = 0;
        // j steps by 4 from 0 to 128, so this loop runs 32 times and leaves i at exactly 256,
        // never past the end of m and r.
        while (j < 128) {
            int x5 = this.m[i];
            this.aa ^= this.aa << 13;
            this.aa += this.m[j];
            j++;
            int y5 = this.aa + this.bb + this.m[((x5 & 0x3FC)) >>> 2];
            this.m[i] = y5;
            this.bb = x5 + this.m[((y5 >>> 8) & 0x3FC) >>> 2];
            this.r[i] = this.bb;
            i++;

            int x6 = this.m[i];
            this.aa ^= this.aa >>> 6;
            this.aa += this.m[j];
            j++;
            int y6 = this.aa + this.bb + this.m[((x6 & 0x3FC)) >>> 2];
            this.m[i] = y6;
            this.bb = x6 + this.m[((y6 >>> 8) & 0x3FC) >>> 2];
            this.r[i] = this.bb;
            i++;

            int x7 = this.m[i];
            this.aa ^= this.aa << 2;
            this.aa += this.m[j];
            j++;
            int y7 = this.aa + this.bb + this.m[((x7 & 0x3FC)) >>> 2];
            this.m[i] = y7;
            this.bb = x7 + this.m[((y7 >>> 8) & 0x3FC) >>> 2];
            this.r[i] = this.bb;
            i++;

            int x8 = this.m[i];
            this.aa ^= this.aa >>> 16;
            this.aa += this.m[j];
            j++;
            int y8 = this.aa + this.bb + this.m[((x8 & 0x3FC)) >>> 2];
            this.m[i] = y8;
            this.bb = x8 + this.m[((y8 >>> 8) & 0x3FC) >>> 2];
            this.r[i] = this.bb;
            i++;
        }
    }
}
