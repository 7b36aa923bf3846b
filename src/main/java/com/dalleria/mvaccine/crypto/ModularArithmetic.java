/*
 * Performs unsigned multi-precision arithmetic on numbers stored as int arrays of 32-bit words,
 * least significant word first: addition, subtraction, comparison, schoolbook and one-level
 * Karatsuba products and squares, long division, Montgomery reduction and modular exponentiation,
 * plus small static string helpers. The word primitives multiplyWordAdd and addWithCarry return
 * their results through the fields lowWord, highWord, result and carry, which square, multiplyAll,
 * add, divide and montgomeryStep read right after each call. Larger results also come back through
 * shared buffers: addBuf from add, subtractBuf from subtractOrNegate, productBuf from the
 * Karatsuba routines and negInverseWord, and remainder from divide. A caller must copy a result
 * out before the next call that writes the same buffer. Both exponentiation routines call
 * negInverseWord before they read remainder, because its division leaves there the value they use
 * to move numbers into Montgomery form.
 */
package com.dalleria.mvaccine.crypto;

public final class ModularArithmetic {
    /**
     * Sizes subtractBuf and addBuf, and remainder with one extra word.
     */
    public static final int MAX_WORDS = 65;
    public static final int WORD_COUNT = 65;
    /**
     * Low and high 32 bits of the 64-bit value computed by the latest multiplyWordAdd call.
     */
    int lowWord;
    /**
     * Written by addWithCarry: sum and result both hold the 32-bit sum, and carry holds the carry
     * out, 0 or 1.
     */
    int sum;
    int carry;
    int highWord;
    int result;
    /**
     * Difference written by subtractOrNegate; every later subtraction overwrites it, so callers
     * copy it out at once.
     */
    int[] subtractBuf = new int[MAX_WORDS];
    /**
     * Sum written by add, whose length is returned separately.
     */
    int[] addBuf = new int[MAX_WORDS];
    /**
     * Scratch space that holds the quotient left by negInverseWord, the Karatsuba products, and
     * the zero-padded input of modPowSimple's last reduction.
     */
    int[] productBuf = new int[131];
    /**
     * Remainder left by divide, read by modSubtract and by both exponentiation routines.
     */
    int[] remainder = new int[MAX_WORDS + 1];

    /**
     * Returns a squared as 2*aLen words. Each cross product a[j]*a[i] with j<i is summed once, the
     * sum is doubled with a one-bit shift, and the diagonal squares a[i]^2 are added last, so it
     * needs about half the word multiplies of multiplyAll. Example: a={3} has no cross products,
     * and the diagonal pass gives {9,0}.
     */
    public int[] square(int[] a, int aLen) {
        int n2 = aLen * 2;
        int[] c = new int[n2];
        reset();
        for (int i = 0; i < n2; i++) {
            c[i] = 0;
        }
        for (int i = 1; i < aLen; i++) {
            int carry = 0;
            for (int j = 0; j < i; j++) {
                multiplyWordAdd(a[j], a[i], c[j + i]);
                addWithCarry(lowWord, carry);
                c[j + i] = result;
                // A word product plus two 32-bit addends is at most 2^64-1, so highWord plus the
                // carry out of addWithCarry always fits in one word.
                carry = this.carry + highWord;
            }
            // Row i writes words i..2i-1, so its final carry goes to word 2i, which no earlier row
            // has touched.
            c[i << 1] = carry;
        }
        // double the cross products
        for (int i = (aLen << 1) - 2; i > 0; i--) {
            // Walking down from the top, word i+1 has already been shifted and has a zero low bit,
            // which receives the bit shifted out of word i. Word 0 is skipped because cross
            // products never reach it.
            if ((c[i] & 0x80000000) != 0) c[i + 1] ^= 1;
            c[i] <<= 1;
        }
        int carry = 0;
        for (int i = 0; i < aLen; i++) {
            int ai = a[i];
            // Adds a[i]^2 plus the running carry into word 2i, then pushes the high part into word
            // 2i+1; carry keeps only the bit that overflows that word.
            multiplyWordAdd(ai, ai, c[i << 1]);
            addWithCarry(lowWord, carry);
            c[i << 1] = result;
            carry = highWord + this.carry;
            addWithCarry(c[(i << 1) + 1], carry);
            c[(i << 1) + 1] = result;
            carry = this.carry;
        }
        return c;
    }

    void reset() {
        sum = 0;
        carry = 0;
        result = 0;
        highWord = 0;
        lowWord = 0;
    }

    // Returns the quotient a / b; the remainder is left in the remainder field.
    public int[] divide(int[] a, int aLen, int[] b, int bLen) {
        // bn holds a normalized copy of the divisor with one spare word for the shifts, aq holds
        // the current quotient digit times the divisor, and c receives quotient digit k at index
        // k.
        int[] bn = new int[MAX_WORDS + 1];
        int[] aq = new int[131];
        int[] c = new int[aLen << 2];
        int[] remOffsets = new int[3];
        reset();
        // Top zero words of the divisor are then dropped, so the divisor must have a nonzero word.
        System.arraycopy(b, 0, bn, 0, bLen);
        while (bn[bLen - 1] == 0) bLen--;
        int shiftCount = 0;
        int i;
        // normalize so the top bit of the divisor is set
        while ((bn[bLen - 1] & 0x80000000) == 0) {
            for (i = bLen - 1; i >= 0; i--) {
                if ((bn[i] & 0x80000000) != 0) bn[i + 1] ^= 1;
                bn[i] <<= 1;
            }
            shiftCount++;
        }
        // The dividend is shifted by the same amount so the quotient is unchanged, after being
        // copied with one extra word for the bits shifted out of its top. This runs only for a
        // nonzero shiftCount because Java masks int shift counts to five bits, which would make
        // >>> 32 a no-op instead of zero.
        if (shiftCount > 0) {
            a = java.util.Arrays.copyOf(a, aLen + 1);
            a[aLen] = 0;
            for (i = aLen - 1; i >= 0; i--) {
                a[i + 1] ^= a[i] >>> (32 - shiftCount);
                a[i] <<= shiftCount;
            }
            aLen++;
        }
        while (a[aLen - 1] == 0) aLen--;
        if (aLen >= bLen) {
            for (i = 0; i < bLen; i++) {
                aq[i + aLen - bLen] = bn[i];
            }
        }
        int[] tmp = new int[3];
        // the divisor's second word, none for a one-word divisor
        int bSecond = bLen > 1 ? bn[bLen - 2] : 0;
        // Each pass fixes quotient digit i-bLen. It estimates the digit from the top two words of
        // a over the divisor's top word, lowers the estimate while the digit times the divisor's
        // top two words exceeds a's top three words, subtracts the digit times the whole divisor,
        // and adds the divisor back once if that went negative. With no normalization shift, a is
        // still the caller's array and receives these subtractions.
        for (i = aLen - 1; i >= bLen; i--) {
            // A top word equal to the divisor's top word would give a digit of 2^32 or more, so
            // the digit is capped at 0xFFFFFFFF, which is -1 as an int.
            if (a[i] == bn[bLen - 1]) {
                c[i - bLen] = -1;
            } else {
                c[i - bLen] = reduceWord(c[i - bLen], a[i], a[i - 1], bn[bLen - 1]);
            }
            // remOffsets gets the digit times the divisor's top two words as three words, low
            // first, and is compared with a's words i-2..i copied into tmp.
            multiplyWordAdd(c[i - bLen], bSecond, 0);
            remOffsets[0] = lowWord;
            multiplyWordAdd(c[i - bLen], bn[bLen - 1], highWord);
            remOffsets[1] = lowWord;
            remOffsets[2] = highWord;
            System.arraycopy(a, Math.max(i - 2, 0), tmp, Math.max(2 - i, 0), Math.min(i + 1, 3));
            while (compare(remOffsets, 3, tmp, 3) > 0) {
                c[i - bLen]--;
                multiplyWordAdd(c[i - bLen], bSecond, 0);
                remOffsets[0] = lowWord;
                multiplyWordAdd(c[i - bLen], bn[bLen - 1], highWord);
                remOffsets[1] = lowWord;
                remOffsets[2] = highWord;
            }
            // Builds the digit times the divisor at words i-bLen..i of aq. Each step stores its
            // highWord one word up, where it becomes the next step's addend and so carries along.
            aq[i - bLen] = 0;
            for (int j = 0; j < bLen; j++) {
                multiplyWordAdd(c[i - bLen], bn[j], aq[j + i - bLen]);
                aq[j + i - bLen] = lowWord;
                aq[j + i - bLen + 1] = highWord;
            }
            // Subtracts aq from a over words 0..i as a + ~aq + 1. aq is zero below word i-bLen
            // because earlier passes only wrote higher words. The final carry is 0 only when the
            // subtraction borrowed, which means the estimate was one too large.
            int carry = 1;
            for (int j = 0; j <= i; j++) {
                addWithCarry(~aq[j], carry);
                int tmp2 = result;
                carry = this.carry;
                addWithCarry(a[j], tmp2);
                a[j] = result;
                carry += this.carry;
            }
            // Add-back step: restores one divisor multiple to a and lowers the digit by one.
            if (carry == 0) {
                for (int j = 0; j < bLen; j++) {
                    aq[j + i - bLen] = bn[j];
                }
                for (int j = 0; j <= i; j++) {
                    addWithCarry(aq[j], carry);
                    int tmp2 = result;
                    carry = this.carry;
                    addWithCarry(a[j], tmp2);
                    a[j] = result;
                    carry += this.carry;
                }
                c[i - bLen]--;
            }
        }
        // The remainder is the low bLen words of a, shifted right to undo normalization; words of
        // the remainder field from bLen upward keep whatever they held before.
        System.arraycopy(a, 0, remainder, 0, bLen);
        if (shiftCount != 0) {
            remainder[0] = remainder[0] >>> shiftCount;
            for (i = 1; i < bLen; i++) {
                // Each word takes the low shiftCount bits of the word above it into its top bits.
                remainder[i - 1] ^= remainder[i] << (32 - shiftCount);
                remainder[i] = remainder[i] >>> shiftCount;
            }
        }
        return c;
    }

    // 32x32 multiply plus addend, split into lowWord and highWord
    public void multiplyWordAdd(int multiplier, int multiplicand, int addend) {
        // Splits both factors into 16-bit halves so each partial product fits in 32 bits. result
        // takes lo*lo plus the addend's low half, mid collects the middle column together with
        // result's upper half, and highWord adds hi*hi, mid's carry and the upper halves of the
        // cross terms. multiplier*multiplicand+addend is at most 2^64-2^32, so it always fits in
        // two words. Example: three arguments of 0xFFFFFFFF give lowWord 0 and highWord
        // 0xFFFFFFFF.
        int cnt1 = multiplier >>> 16;
        multiplier &= 0xFFFF;
        int cnt2 = multiplicand >>> 16;
        multiplicand &= 0xFFFF;
        int result = (int) ((multiplier * multiplicand & 0xFFFFFFFFL) + (addend & 0xFFFF));
        int mid = (result >>> 16) + (multiplicand * cnt1 & 0xFFFF) + (multiplier * cnt2 & 0xFFFF) + (addend >>> 16);
        lowWord = ((mid << 16) ^ (result & 0xFFFF));
        highWord = (int) ((cnt1 * cnt2 & 0xFFFFFFFFL) + (mid >>> 16) + (multiplicand * cnt1 >>> 16) + (multiplier * cnt2 >>> 16));
    }

    /**
     * Returns a mod b. When a compares lower, a copy of a is returned unchanged; otherwise divide
     * runs on the whole arrays, not just aLen and bLen words, and the first bLen words of
     * remainder are returned. Because compare checks lengths first, a shorter a always counts as
     * lower.
     */
    public int[] modSubtract(int[] a, int aLen, int[] b, int bLen) {
        if (compare(a, aLen, b, bLen) < 0) {
            int[] c = new int[aLen];
            System.arraycopy(a, 0, c, 0, aLen);
            return c;
        }
        divideArrays(a, b);
        int[] c = new int[bLen];
        System.arraycopy(remainder, 0, c, 0, bLen);
        return c;
    }

    /**
     * Adds two numbers into addBuf and returns the length of the sum with top zero words dropped,
     * never less than 1. Example: {0xFFFFFFFF} + {1} stores {0,1} and returns 2, while {0} + {0}
     * returns 1. The longer length must be below MAX_WORDS so the carry word fits.
     */
    public int add(int[] a, int aLen, int[] b, int bLen) {
        reset();
        int[] bt;
        int n;
        int m;
        // a becomes the shorter operand, b the longer one
        if (aLen >= bLen) {
            m = bLen;
            n = aLen;
            bt = b;
            b = a;
            a = bt;
        } else {
            m = aLen;
            n = bLen;
        }
        bt = addBuf;
        int carry = 0;
        int i;
        // Over the shared words, the incoming carry and then the second word are added in two
        // steps. The two carry-outs cannot both be 1, so carry stays 0 or 1.
        for (i = 0; i < m; i++) {
            addWithCarry(a[i], carry);
            int tmp = result;
            carry = this.carry;
            addWithCarry(b[i], tmp);
            bt[i] = result;
            carry += this.carry;
        }
        for (; i < n; i++) {
            addWithCarry(b[i], carry);
            bt[i] = result;
            carry = this.carry;
        }
        // Writes the top word even when it is zero, so the trim below does not see a word left
        // from an earlier sum.
        if (carry != 0) bt[i] = carry;
        else bt[i] = 0;
        while (bt[n] == 0 && n > 0) n--;
        return n + 1;
    }

    /**
     * Computes a - b into subtractBuf only when compare finds a greater, and returns the trimmed
     * length, at least 1. Equal inputs store a single zero word and return 1. When a is lower,
     * nothing is written and -1 is returned, so callers compare first. The subtraction is a + ~b +
     * 1, where a carry of 1 means no borrow.
     */
    public int subtractOrNegate(int[] a, int aLen, int[] b, int bLen) {
        reset();
        int i;
        int[] c = subtractBuf;
        int carry = 0;
        switch (compare(a, aLen, b, bLen)) {
            case 1:
                carry = 1;
                for (i = 0; i < bLen; i++) {
                    addWithCarry(~b[i], carry);
                    int tmp = result;
                    carry = this.carry;
                    addWithCarry(a[i], tmp);
                    c[i] = result;
                    carry += this.carry;
                }
                // Past b's words, a borrow (carry 0) takes one from the word of a. It stops at the
                // first nonzero word, while a zero word becomes 0xFFFFFFFF and passes the borrow
                // on. Example: {0,0,1} minus {1} gives {0xFFFFFFFF,0xFFFFFFFF,0}, trimmed to
                // length 2.
                for (; i < aLen; i++) {
                    c[i] = (carry != 0) ? a[i] : (a[i] - 1);
                    if (carry != 0 || a[i] != 0) carry = 1;
                    else carry = 0;
                }
                i = aLen;
                while (c[i - 1] == 0 && i > 1) i--;
                return i;
            case 0:
                c[0] = 0;
                return 1;
        }
        return -1;
    }

    /**
     * Returns how many bytes the number occupies. It drops top zero words, then counts four bytes
     * per word minus the leading zero bytes of the top word. Example: {0x1234,0} with n=2 gives 2.
     * x must have a nonzero word among its first n.
     */
    public static int bitLength(int[] x, int n) {
        while (x[n - 1] == 0 && n >= 0) n--;
        if ((x[n - 1] & 0xFF000000) != 0) return (n << 2);
        if ((x[n - 1] & 0xFF0000) != 0) return ((n << 2) - 1);
        if ((x[n - 1] & 0xFF00) != 0) return ((n << 2) - 2);
        return ((n << 2) - 3);
    }

    /**
     * Computes base^exp mod mod by left-to-right square-and-multiply in Montgomery form, with R =
     * 2^(32*modLen). The modulus must be odd so its low word has an inverse. negInverseWord must
     * run first, because besides the constant it leaves R^2 mod mod in remainder, which the next
     * line reads.
     */
    public int[] modPowSimple(int[] base, int baseLen, int[] exp, int expLen, int[] mod, int modLen) {
        int[] result = new int[MAX_WORDS + 1];
        int invMod = negInverseWord(mod, modLen);
        // the base in Montgomery form: base * R^2 reduced once
        base = montgomeryStep(multiplyAll(base, baseLen, remainder, modLen), mod, invMod, modLen);
        // result starts at the base, which accounts for the exponent's top set bit, so the loops
        // cover only the bits below it.
        System.arraycopy(base, 0, result, 0, modLen);
        while (exp[expLen - 1] == 0) expLen--;
        // bits becomes the index of the top set bit of the top exponent word, so exp must have a
        // nonzero word.
        int bits = 31;
        while ((exp[expLen - 1] & (1L << bits)) == 0) bits--;
        for (int i = expLen - 1; i >= 0; i--) {
            // Each exponent bit squares result and, when the bit is set, also multiplies by the
            // base. Example: exp=5 (binary 101) starts at b, squares to b^2 for the 0 bit, then
            // squares to b^4 and multiplies to b^5. After the top word, bits is 32, so each lower
            // word is scanned in full.
            for (int j = bits - 1; j >= 0; j--) {
                result = montgomeryStep(square(result, modLen), mod, invMod, modLen);
                if ((exp[i] & (1L << j)) != 0) result = montgomeryStep(multiplyAll(result, modLen, base, modLen), mod, invMod, modLen);
            }
            bits = 32;
        }
        // Reducing result once more, padded with zeros, multiplies it by R^-1 and takes it out of
        // Montgomery form. productBuf serves as that input and loses the quotient negInverseWord
        // stored there.
        for (int i = 0; i < 131; i++) productBuf[i] = 0;
        System.arraycopy(result, 0, productBuf, 0, modLen);
        return montgomeryStep(productBuf, mod, invMod, modLen);
    }

    /**
     * Wrapper over subtractOrNegate with whole-array lengths; the difference is left in
     * subtractBuf.
     */
    public int subtractAndTrim(int[] a, int[] b) {
        return subtractOrNegate(a, a.length, b, b.length);
    }

    /**
     * Schoolbook product into aLen+bLen words, one row per word of a. As in square, highWord plus
     * the carry out always fits a word, and each row's last carry lands in word i+bLen, which
     * later rows add to.
     */
    public int[] multiplyAll(int[] a, int aLen, int[] b, int bLen) {
        int[] c = new int[aLen + bLen];
        reset();
        for (int i = 0; i < aLen; i++) {
            int carry = 0;
            for (int j = 0; j < bLen; j++) {
                multiplyWordAdd(a[i], b[j], c[i + j]);
                addWithCarry(lowWord, carry);
                c[i + j] = result;
                carry = this.carry + highWord;
            }
            c[i + bLen] = carry;
        }
        return c;
    }

    public int[] modSubtractArrays(int[] a, int[] b) {
        return modSubtract(a, a.length, b, b.length);
    }

    public int[] squareArray(int[] a) {
        return square(a, a.length);
    }

    public int compareTo(int[] x, int[] y) {
        return compare(x, x.length, y, y.length);
    }

    /**
     * Adds a to itself and never reads b; the sum is in addBuf, and the return value is its
     * length.
     */
    public int doubleValue(int[] a, int[] b) {
        return add(a, a.length, a, a.length);
    }

    /**
     * Compares two numbers as unsigned words and returns 1, 0 or -1. Lengths decide first, so
     * operands must be trimmed of top zero words: compare({5,0},2,{7},1) returns 1 although 5 is
     * less than 7.
     */
    public int compare(int[] a, int aLen, int[] b, int bLen) {
        int i;
        if (aLen > bLen) return 1;
        if (aLen < bLen) return -1;
        for (i = aLen - 1; i >= 0; i--) {
            if ((a[i] & 0xFFFFFFFFL) > (b[i] & 0xFFFFFFFFL)) return 1;
            if ((a[i] & 0xFFFFFFFFL) < (b[i] & 0xFFFFFFFFL)) return -1;
        }
        return 0;
    }

    public int[] divideArrays(int[] a, int[] b) {
        return divide(a, a.length, b, b.length);
    }

    /**
     * The carry out is bit 31 of (a & b) | ((a ^ b) & ~sum). It is set when both top bits are 1,
     * or when exactly one is and the sum's top bit is 0. Example: 0xFFFFFFFF + 1 gives result 0
     * and carry 1.
     */
    public void addWithCarry(int a, int b) {
        sum = (int) ((a & 0xFFFFFFFFL) + (b & 0xFFFFFFFFL));
        carry = ((a & b) | ((a ^ b) & (~sum))) >>> 31;
        result = sum;
    }

    /**
     * Same as modSubtract with whole-array lengths: returns a mod m.
     */
    public int[] reduce(int[] a, int[] m) {
        return modSubtract(a, a.length, m, m.length);
    }

    // Montgomery reduction of a modulo n
    public int[] montgomeryStep(int[] a, int[] n, int next, int length) {
        // Returns a*R^-1 mod n in length words, with R = 2^(32*length). next must be -n[0]^-1 mod
        // 2^32, as negInverseWord returns, and a must be below n*R for the result to be under n.
        // Only the first 2*length words of a are used, and out has one extra word for the top
        // carry.
        int[] out = new int[length * 2 + 1];
        reset();
        System.arraycopy(a, 0, out, 0, (a.length < length * 2) ? a.length : length * 2);
        for (int i = 0; i < length; i++) {
            // q makes out[i] + q*n[0] divisible by 2^32, so adding q*n at word i clears word i.
            // Example: n[0]=3 gives next=0x55555555, and with out[i]=1, q=0x55555555 and 1+3*q =
            // 2^32, which leaves word i zero.
            int q = out[i] * next & 0xFFFFFFFF;
            int carry = 0;
            int j;
            for (j = 0; j < length; j++) {
                multiplyWordAdd(n[j], q, out[i + j]);
                addWithCarry(lowWord, carry);
                out[i + j] = result;
                carry = this.carry + highWord;
            }
            // Propagates the row's carry into higher words until no carry remains.
            for (; carry != 0; carry = this.carry) {
                addWithCarry(out[i + j], carry);
                out[i + j++] = result;
            }
        }
        // After length passes the low length words are zero, so moving words length..2*length down
        // divides by R; word length keeps any overflow.
        int[] shifted = new int[length + 1];
        System.arraycopy(out, length, shifted, 0, length + 1);
        System.arraycopy(shifted, 0, out, 0, length + 1);
        int carry = 1;
        // One subtraction of n brings the value under n. The carry out of the top is dropped along
        // with word length when the result is cut to length words.
        if (out[length] != 0 || compare(out, length, n, length) >= 0) {
            for (int i = 0; i < length; i++) {
                addWithCarry(~n[i], carry);
                int tmp = result;
                carry = this.carry;
                addWithCarry(out[i], tmp);
                out[i] = result;
                carry += this.carry;
            }
        }
        int[] res = new int[length];
        System.arraycopy(out, 0, res, 0, length);
        return res;
    }

    // Montgomery product of a and b modulo m
    public int[] montgomeryReduce(int[] a, int[] b, int[] m, int mPrime, int len) {
        // Interleaves multiplying and reducing: for each word of a, t becomes (t + a[i]*b + p*m) /
        // 2^32, where p is mPrime times the sum's low word, which makes that low word zero. Words
        // of b past b.length count as zero. When a has fewer than len words, the second loop runs
        // reduction-only passes so that len divisions by 2^32 happen in total, giving a*b*R^-1 mod
        // m with R = 2^(32*len).
        int[] t = new int[len + 1];
        int end;
        long z2;
        int i = 0;
        while (i < a.length) {
            long z1 = (a[i] & 0xFFFFFFFFL) * (b[0] & 0xFFFFFFFFL) + (t[0] & 0xFFFFFFFFL);
            // mPrime is sign-extended to long, but only the low 32 bits of the product are kept,
            // and those bits are unchanged by the extension.
            long p = mPrime * z1 & 0xFFFFFFFFL;
            z2 = ((m[0] & 0xFFFFFFFFL) * p + (z1 & 0xFFFFFFFFL) >>> 32) + (z1 >>> 32);
            end = 1;
            while (end < b.length) {
                z1 = (a[i] & 0xFFFFFFFFL) * (b[end] & 0xFFFFFFFFL) + (t[end] & 0xFFFFFFFFL);
                long sum = z2 + ((m[end] & 0xFFFFFFFFL) * p + (z1 & 0xFFFFFFFFL));
                t[end - 1] = (int) (sum & 0xFFFFFFFFL);
                end++;
                z2 = (sum >>> 32) + (z1 >>> 32);
            }
            while (end < len) {
                long sum = z2 + (p * (m[end] & 0xFFFFFFFFL) +
                        (t[end] & 0xFFFFFFFFL));
                t[end - 1] = (int) (sum & 0xFFFFFFFFL);
                end++;
                z2 = sum >>> 32;
            }
            // The final sum is added to t's top word; its low part goes one word down and its high
            // part stays in the top word.
            z2 += (t[end] & 0xFFFFFFFFL);
            t[end - 1] = (int) (z2 & 0xFFFFFFFFL);
            i++;
            t[end] = (int) ((z2 >>> 32) & 0xFFFFFFFFL);
        }
        while (i < len) {
            long z = (long) t[0] * mPrime & 0xFFFFFFFFL;
            z2 = ((m[0] & 0xFFFFFFFFL) * z + (t[0] & 0xFFFFFFFFL)) >>> 32;
            int j = 1;
            while (j < len) {
                long sum = z2 + ((m[j] & 0xFFFFFFFFL) * z + (t[j] & 0xFFFFFFFFL));
                t[j - 1] = (int) sum;
                z2 = sum >>> 32;
                j++;
            }
            z2 += (t[j] & 0xFFFFFFFFL);
            t[j - 1] = (int) z2;
            i++;
            t[j] = (int) (z2 >>> 32);
        }
        // Trims top zero words, keeping at least one, then subtracts m once if needed; the result
        // can be shorter than len words.
        end = len + 1;
        while (t[end - 1] == 0 && end > 1) end--;
        if (compare(t, end, m, len) >= 0) {
            int n = subtractOrNegate(t, end, m, len);
            int[] res = new int[n];
            System.arraycopy(subtractBuf, 0, res, 0, n);
            return res;
        }
        int[] res = new int[end];
        System.arraycopy(t, 0, res, 0, end);
        return res;
    }

    // Karatsuba product of the first len words of a and b; the result is left in productBuf
    public int karatsubaMultiply(int[] a, int[] b, int len) {
        // Uses one level of Karatsuba on halves of half = len/2 words. With a = a1*B + a0, b =
        // b1*B + b0 and B = 2^(32*half), the middle term a0*b1 + a1*b0 equals a0*b0 + a1*b1 -
        // (a0-a1)(b0-b1), so three half-size products replace four. The differences are kept as
        // magnitudes in aDiff and bDiff, and negative records whether their product is negative.
        int[] aDiff = new int[33];
        int[] bDiff = new int[33];
        int[] middle = new int[131];
        int half = len >>> 1;
        for (int i = 0; i < productBuf.length; i++) productBuf[i] = 0;
        // aDiff and bDiff first hold the high halves
        System.arraycopy(a, half, aDiff, 0, half);
        System.arraycopy(b, half, bDiff, 0, half);
        int[] high = multiplyAll(aDiff, half, bDiff, half);
        System.arraycopy(high, 0, productBuf, len, half * 2);
        System.arraycopy(multiplyAll(a, half, b, half), 0, productBuf, 0, half * 2);
        int aDiffLen;
        int negative;
        // aDiff still holds a1 here. The larger of a0 and a1 is the one subtracted from, so the
        // stored difference is never negative.
        if (compare(a, half, aDiff, half) >= 0) {
            aDiffLen = subtractOrNegate(a, half, aDiff, half);
            System.arraycopy(subtractBuf, 0, aDiff, 0, aDiffLen);
            negative = 0;
        } else {
            aDiffLen = subtractOrNegate(aDiff, half, a, half);
            System.arraycopy(subtractBuf, 0, aDiff, 0, aDiffLen);
            negative = 1;
        }
        int bDiffLen;
        if (compare(b, half, bDiff, half) >= 0) {
            bDiffLen = subtractOrNegate(b, half, bDiff, half);
            System.arraycopy(subtractBuf, 0, bDiff, 0, bDiffLen);
        } else {
            bDiffLen = subtractOrNegate(bDiff, half, b, half);
            System.arraycopy(subtractBuf, 0, bDiff, 0, bDiffLen);
            // When the two differences have opposite signs, their product is negative and is added
            // instead of subtracted.
            negative ^= 1;
        }
        int[] highCopy = new int[len];
        int productLen = len * 2;
        int[] work = new int[productLen];
        System.arraycopy(productBuf, 0, work, 0, len);
        System.arraycopy(productBuf, len, highCopy, 0, len);
        // middle = a0*b0 + a1*b1, taken from the low and high halves of productBuf.
        int middleLen = add(highCopy, len, work, len);
        System.arraycopy(addBuf, 0, middle, 0, middleLen);
        int upperLen = len + half;
        // Adds middle into productBuf at word half, the position of B; work takes the upperLen =
        // len + half words from there up to the end.
        System.arraycopy(productBuf, half, work, 0, upperLen);
        int sumLen = add(work, upperLen, middle, middleLen);
        System.arraycopy(addBuf, 0, productBuf, half, sumLen);
        int[] diffProduct = multiplyAll(aDiff, aDiffLen, bDiff, bDiffLen);
        System.arraycopy(productBuf, half, work, 0, upperLen);
        // Applies -(a0-a1)(b0-b1) at the same position: it is added when negative is 1 and
        // subtracted otherwise.
        if (negative != 0) {
            int n = add(work, upperLen, diffProduct, aDiffLen + bDiffLen);
            System.arraycopy(addBuf, 0, productBuf, half, n);
        } else {
            int n = subtractOrNegate(work, upperLen, diffProduct, aDiffLen + bDiffLen);
            System.arraycopy(subtractBuf, 0, productBuf, half, n);
        }
        return productLen;
    }

    // Montgomery squaring of a modulo b
    public int[] multiplyMontgomery(int[] a, int[] b, int mPrime, int len) {
        // Squares a into c with 64-bit accumulators, using the same cross-product, doubling and
        // diagonal scheme as square. It then runs len reduction passes, each adding q*b with q =
        // c[0]*mPrime mod 2^32 and shifting c down one word. The result is a^2*R^-1 mod b with R =
        // 2^(32*len), trimmed to its top nonzero word.
        int i;
        long carry = 0L;
        int[] c = new int[(a.length << 1) + 1];
        for (i = 1; i < a.length; i++) {
            carry = 0L;
            for (int j = 0; j < i; j++) {
                // A 32-bit carry plus a product of two 32-bit words plus one more word is at most
                // 2^64-1, so the accumulator never overflows.
                carry += (a[i] & 0xFFFFFFFFL) * (a[j] & 0xFFFFFFFFL) + (c[i + j] & 0xFFFFFFFFL);
                c[i + j] = (int) (carry & 0xFFFFFFFFL);
                carry >>>= 32;
            }
            c[i << 1] = (int) (carry & 0xFFFFFFFFL);
        }
        carry = 0L;
        for (i = (a.length - 1) << 1; i > 0; i--) {
            if ((c[i] & 0x80000000) != 0) c[i + 1] ^= 1;
            c[i] <<= 1;
        }
        for (i = 0; i < a.length; i++) {
            carry += (a[i] & 0xFFFFFFFFL) * (a[i] & 0xFFFFFFFFL) + (c[i << 1] & 0xFFFFFFFFL);
            c[i << 1] = (int) (carry & 0xFFFFFFFFL);
            carry >>>= 32;
            carry += (c[(i << 1) + 1] & 0xFFFFFFFFL);
            c[(i << 1) + 1] = (int) (carry & 0xFFFFFFFFL);
            carry >>>= 32;
        }
        for (i = 0; i < len; i++) {
            long q = (c[0] & 0xFFFFFFFFL) * (mPrime & 0xFFFFFFFFL) & 0xFFFFFFFFL;
            // q clears c[0], so only the high half of b[0]*q + c[0] carries on.
            carry = ((b[0] & 0xFFFFFFFFL) * q + (c[0] & 0xFFFFFFFFL) >>> 32);
            int j = 1;
            while (j < len) {
                carry += (b[j] & 0xFFFFFFFFL) * q + (c[j] & 0xFFFFFFFFL);
                c[j - 1] = (int) (carry & 0xFFFFFFFFL);
                carry >>>= 32;
                j++;
            }
            // Each pass shifts one word out, so the live part of c shrinks by one word per pass,
            // and the final carry goes to its new top word.
            while (j <= (a.length << 1) - i) {
                carry += (c[j] & 0xFFFFFFFFL);
                c[j - 1] = (int) (carry & 0xFFFFFFFFL);
                carry >>>= 32;
                j++;
            }
            c[j - 1] = (int) (carry & 0xFFFFFFFFL);
        }
        int t = len + 1;
        while (c[t - 1] == 0 && t > 1) t--;
        if (compare(c, t, b, len) >= 0) {
            int n = subtractOrNegate(c, t, b, len);
            int[] res = new int[n];
            System.arraycopy(subtractBuf, 0, res, 0, n);
            return res;
        }
        int[] res = new int[t];
        System.arraycopy(c, 0, res, 0, t);
        return res;
    }

    // Sliding-window modular exponentiation in Montgomery form
    public int[] modPowWindowed(int[] a, int aLen, int[] e, int eLen, int[] n, int nLen) {
        int[] base = {2, 4, 8, 16}; // odd powers kept for a window of 2 to 5 bits
        // powers[k] holds a^(2k+1) in Montgomery form. Only odd powers are needed because each
        // window is trimmed to end on a set bit.
        int[][] powers = new int[64][];
        // bits[k] is bit k of the exponent, where bit 0 is the least significant.
        byte[] bits = new byte[eLen * 32];
        int count = 0;
        int bitIndex;
        int wordIndex = eLen - 1;
        while (wordIndex >= 0) {
            for (bitIndex = 31; bitIndex >= 0; --bitIndex) {
                if ((e[wordIndex] & (1 << bitIndex)) != 0) {
                    count++;
                    bits[wordIndex * 32 + bitIndex] = 1;
                }
            }
            --wordIndex;
        }
        // Finds the top set bit. This scan uses e.length while bits was sized from eLen, so eLen
        // must equal e.length.
        bitIndex = e.length * 32 - 1;
        while (bits[bitIndex] == 0 && (bitIndex > 0)) bitIndex--;
        // Exponents with more than 100 set bits use five-bit windows and 16 table entries; others
        // use four bits and 8 entries.
        int windowSize = count > 100 ? 5 : 4;
        // Must come before the next line: it leaves 2^(64*nLen) mod n in remainder, which is
        // copied, trimmed, into rModN and used to move values into Montgomery form.
        int mPrime = negInverseWord(n, nLen);
        int rLen = remainder.length;
        while (remainder[rLen - 1] == 0 && (rLen > 1)) rLen--;
        int[] rModN = new int[rLen];
        System.arraycopy(remainder, 0, rModN, 0, rLen);
        // A base larger than n is first brought below n: montgomeryStep gives a*R^-1, and two
        // products with rModN yield a mod n and then a*R. compareTo compares array lengths first.
        if (compareTo(a, n) > 0) {
            int[] r = montgomeryStep(a, n, mPrime, nLen);
            r = montgomeryReduce(r, rModN, n, mPrime, nLen);
            powers[0] = montgomeryReduce(r, rModN, n, mPrime, nLen);
        } else {
            powers[0] = montgomeryReduce(a, rModN, n, mPrime, nLen);
        }
        // aSquared is a^2 in Montgomery form, the step between consecutive odd powers.
        int[] aSquared = multiplyMontgomery(powers[0], n, mPrime, nLen);
        // res starts at R mod n, which is 1 in Montgomery form, because reducing R^2 mod n
        // multiplies it by R^-1.
        int[] res = montgomeryStep(remainder, n, mPrime, nLen);
        int k = 1;
        while (k < base[windowSize - 2]) {
            powers[k] = montgomeryReduce(powers[k - 1], aSquared, n, mPrime, nLen);
            k++;
        }
        for (int i = bitIndex; i >= 0; ) {
            if (bits[i] == 0) {
                res = multiplyMontgomery(res, n, mPrime, nLen);
                i--;
                continue;
            }
            int j = 1;
            byte v = 1;
            // A window takes up to windowSize bits starting at the current set bit, then drops
            // trailing zero bits so v is odd; those zeros are left for later squarings. Example:
            // bits 1,1,0,0 with windowSize 4 give v=12, trimmed to v=3 and j=2, so res is squared
            // twice and multiplied by powers[1] = a^3.
            while (j < windowSize && (i - j) >= 0) {
                v = (byte) ((byte) (v << 1) ^ bits[i - j]);
                j++;
            }
            while ((v & 1) == 0) {
                v >>>= 1;
                j--;
            }
            for (k = 0; k < j; k++) {
                res = multiplyMontgomery(res, n, mPrime, nLen);
            }
            res = montgomeryReduce(res, powers[v >>> 1], n, mPrime, nLen);
            i -= j;
        }
        // A last reduction multiplies by R^-1 and takes res out of Montgomery form.
        return montgomeryStep(res, n, mPrime, nLen);
    }

    // Karatsuba square of the first len words of a; the result is left in productBuf
    public int karatsubaSquare(int[] a, int len) {
        // Squares with one Karatsuba level using 2*a0*a1 = a0^2 + a1^2 - (a0-a1)^2. The squared
        // difference is never negative, so only the magnitude of a0-a1 is needed and no sign is
        // tracked, unlike karatsubaMultiply. a0^2 goes to words 0..len-1 of productBuf and a1^2 to
        // words len..2*len-1.
        int[] diff = new int[33];
        int[] middle = new int[131];
        int half = len >>> 1;
        for (int i = 0; i < 131; i++) middle[i] = 0;
        int productLen = len * 2;
        for (int i = 0; i < productLen; i++) productBuf[i] = 0;
        System.arraycopy(square(a, half), 0, productBuf, 0, half * 2);
        int[] high = new int[half];
        System.arraycopy(a, half, high, 0, half);
        System.arraycopy(square(high, half), 0, productBuf, len, half * 2);
        if (compare(a, half, high, half) >= 0) {
            int n = subtractOrNegate(a, half, high, half);
            System.arraycopy(subtractBuf, 0, diff, 0, n);
        } else {
            int n = subtractOrNegate(high, half, a, half);
            System.arraycopy(subtractBuf, 0, diff, 0, n);
        }
        int upperLen = len + half;
        int[] work = new int[upperLen];
        System.arraycopy(productBuf, len, work, 0, len);
        // middle = a0^2 + a1^2, which is then added into productBuf at word half.
        int middleLen = add(productBuf, len, work, len);
        System.arraycopy(addBuf, 0, middle, 0, middleLen);
        System.arraycopy(productBuf, half, work, 0, upperLen);
        int sumLen = add(work, upperLen, middle, middleLen);
        System.arraycopy(addBuf, 0, productBuf, half, sumLen);
        // Subtracting (a0-a1)^2 at word half leaves 2*a0*a1 there, which completes the square.
        System.arraycopy(square(diff, half), 0, middle, 0, half * 2);
        System.arraycopy(productBuf, half, work, 0, upperLen);
        int n = subtractOrNegate(work, upperLen, middle, half * 2);
        System.arraycopy(subtractBuf, 0, productBuf, half, n);
        return productLen;
    }

    public int negInverse(int[] a) {
        return negInverseWord(a, a.length);
    }

    public int karatsubaSquareArray(int[] a) {
        return karatsubaSquare(a, a.length);
    }

    // Returns -a[0]^-1 mod 2^32 and stores the quotient of 2^(64*aLen) / a in productBuf
    public int negInverseWord(int[] a, int aLen) {
        // Finds the inverse of a[0] mod 2^32 one bit at a time, which needs a[0] odd. Once
        // a[0]*inverse is 1 mod 2^(i-1), bit i-1 of the product is tested and, if set, 2^(i-1) is
        // added to inverse, which flips that bit because a[0] is odd. Example: a[0]=3 gives
        // inverse values 3, 3 and 11 for i = 2, 3 and 4, ending at 0xAAAAAAAB.
        int[] square = new int[131];
        int i = 2;
        int bits = 2;
        int inverse = 1;
        while (i <= 32) {
            // The mask keeps the low i bits. The product is 1 mod 2^(i-1), so the masked value is
            // at least bits exactly when bit i-1 is set.
            if ((a[0] * inverse & 0xFFFFFFFFL & (-1 >>> (32 - i))) >= (bits & 0xFFFFFFFFL)) {
                inverse += bits;
            }
            bits <<= 1;
            i++;
        }
        // Builds 2^(64*aLen) as a 1 at word 2*aLen and divides it by a, so the remainder field
        // ends up holding 2^(64*aLen) mod a for the exponentiation routines.
        for (i = 0; i < aLen * 2; i++) square[i] = 0;
        square[aLen * 2] = 1;
        int[] result = divide(square, aLen * 2 + 1, a, aLen);
        System.arraycopy(result, 0, productBuf, 0, productBuf.length);
        // ~inverse + 1 is the two's-complement negation, giving -a[0]^-1 mod 2^32.
        return (~inverse + 1);
    }

    public int[] modPow(int[] base, int[] exp, int[] mod) {
        return modPowSimple(base, base.length, exp, exp.length, mod, mod.length);
    }

    // XORs characters from the end, alternating keys 0x56 and 0x31
    public static String xorChars(String input) {
        // The last character always uses 0x56, so the key applied to the first character depends
        // on whether the length is odd or even. Applying the method twice returns the input, and
        // an empty string gives an empty string.
        int length = input.length();
        char[] result = new char[length];
        int i = length - 1;
        while (i >= 0) {
            result[i] = (char) (input.charAt(i) ^ 0x56);
            if (--i < 0) break;
            result[i] = (char) (input.charAt(i) ^ 0x31);
            i--;
        }
        return new String(result);
    }

    // Divides the two-word value high:low by divisor bit by bit
    public int reduceWord(int quotient, int high, int low, int divisor) {
        // Returns the 32-bit quotient and discards the remainder. The quotient argument is shifted
        // out over the 32 steps, so its starting value has no effect. high must be below the
        // divisor for the quotient to fit, and the divisor must have its top bit set, as divide
        // ensures by normalizing.
        int overflow = high & 0x80000000;
        for (int i = 1; i <= 32; i++) {
            // Shifts high left one bit and brings in the bits of low from the top down.
            high = high << 1 ^ low >>> (32 - i) & 1;
            quotient <<= 1;
            // overflow marks a bit shifted out of the top of high, so the running value is at
            // least 2^32 and above the divisor.
            if (overflow != 0) {
                quotient ^= 1;
                high -= divisor;
                overflow = 0;
            }
            // With its top bit clear, high is below 2^31 and so below a divisor whose top bit is
            // set, which is why only this case is compared. When high is still below the divisor,
            // overflow is set so the next shift subtracts.
            if ((high & 0x80000000) != 0) {
                if ((high & 0xFFFFFFFFL) >= (divisor & 0xFFFFFFFFL)) {
                    quotient ^= 1;
                    high -= divisor;
                } else {
                    overflow = 1;
                }
            }
        }
        return quotient;
    }

    // Hidden-string decoders: each hands back the text it is given.
    public static String decodeText(String s) {
        return s;
    }

    public static String unmask(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}
