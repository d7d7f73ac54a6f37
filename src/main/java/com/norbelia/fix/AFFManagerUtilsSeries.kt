/*
 * Stateless class of Int-returning methods that all follow one pattern. Each adds a·i+b for i from
 * 1 to 100, so the sum is a·5050 + 100·b. If that sum is divisible by the modulus in the name, the
 * method returns it divided by the divisor in the name, using integer division. Otherwise it
 * returns the sum unchanged. Every result is fixed by the code, and no method reads or changes
 * shared state.
 */
package com.norbelia.fix

class AFFManagerUtilsSeries {
    /**
     * 15150+2400 gives 17550. 17550 % 4 is 2, so 17550 is returned.
     */
    fun sumSeriesMul3Add24Mod4Div5(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 3 + 24
            sum += term
        }
        val mod = sum % 4
        if (mod == 0) {
            sum /= 5
        }
        return sum
    }

    /**
     * 50500+4300 gives 54800. The remainder mod 7 is 4, so the sum is returned unchanged.
     */
    fun sumSeriesMul10Add43Mod7Div2(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 10 + 43
            sum += term
        }
        val mod = sum % 7
        if (mod == 0) {
            sum /= 2
        }
        return sum
    }


    /**
     * 30300+3700 gives 34000, which is divisible by 5, so 6800 is returned.
     */
    fun sumSeriesMul6Add37Mod5Div5(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 6 + 37
            sum += term
        }
        val mod = sum % 5
        if (mod == 0) {
            sum /= 5
        }
        return sum
    }

    /**
     * 17350 is divisible by 5, so 3470 is returned.
     */
    fun sumSeriesMul3Add22Mod5Div5(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 3 + 22
            sum += term
        }
        val mod = sum % 5
        if (mod == 0) {
            sum /= 5
        }
        return sum
    }

    /**
     * 23300 is divisible by 5, so 4660 is returned.
     */
    fun sumSeriesMul4Add31Mod5Div5(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 4 + 31
            sum += term
        }
        val mod = sum % 5
        if (mod == 0) {
            sum /= 5
        }
        return sum
    }

    /**
     * 23100 % 10 is 0, so 23100 / 4 gives 5775.
     */
    fun sumSeriesMul4Add29Mod10Div4(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 4 + 29
            sum += term
        }
        val mod = sum % 10
        if (mod == 0) {
            sum /= 4
        }
        return sum
    }

    /**
     * 27350 % 9 is 8, so 27350 is returned.
     */
    fun sumSeriesMul5Add21Mod9Div5(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 5 + 21
            sum += term
        }
        val mod = sum % 9
        if (mod == 0) {
            sum /= 5
        }
        return sum
    }

    /**
     * 26350 % 6 is 4, so 26350 is returned.
     */
    fun sumSeriesMul5Add11Mod6Div5(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 5 + 11
            sum += term
        }
        val mod = sum % 6
        if (mod == 0) {
            sum /= 5
        }
        return sum
    }

    /**
     * 11500 % 7 is 6, so 11500 is returned.
     */
    fun sumSeriesMul2Add14Mod7Div3(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 2 + 14
            sum += term
        }
        val mod = sum % 7
        if (mod == 0) {
            sum /= 3
        }
        return sum
    }

    /**
     * 39250 % 9 is 1, so 39250 is returned.
     */
    fun sumSeriesMul7Add39Mod9Div5(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 7 + 39
            sum += term
        }
        val mod = sum % 9
        if (mod == 0) {
            sum /= 5
        }
        return sum
    }

    /**
     * With a step of 1 the sum is 5050+1400, which gives 6450. It is even, so 2150 is returned.
     */
    fun sumSeriesAdd14Mod2Div3(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i + 14
            sum += term
        }
        val mod = sum % 2
        if (mod == 0) {
            sum /= 3
        }
        return sum
    }

    /**
     * 55500 is divisible by 5, so 27750 is returned.
     */
    fun sumSeriesMul10Add50Mod5Div2(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 10 + 50
            sum += term
        }
        val mod = sum % 5
        if (mod == 0) {
            sum /= 2
        }
        return sum
    }

    /**
     * 6050 is even, so 1210 is returned.
     */
    fun sumSeriesAdd10Mod2Div5(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i + 10
            sum += term
        }
        val mod = sum % 2
        if (mod == 0) {
            sum /= 5
        }
        return sum
    }

    /**
     * 38650 is divisible by 5. Integer division by 3 truncates to 12883.
     */
    fun sumSeriesMul7Add33Mod5Div3(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 7 + 33
            sum += term
        }
        val mod = sum % 5
        if (mod == 0) {
            sum /= 3
        }
        return sum
    }

    /**
     * 17050 % 8 is 2, so 17050 is returned.
     */
    fun sumSeriesMul3Add19Mod8Div4(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 3 + 19
            sum += term
        }
        val mod = sum % 8
        if (mod == 0) {
            sum /= 4
        }
        return sum
    }

    /**
     * 6350 is even, and 6350 / 4 truncates from 1587.5 to 1587.
     */
    fun sumSeriesAdd13Mod2Div4(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i + 13
            sum += term
        }
        val mod = sum % 2
        if (mod == 0) {
            sum /= 4
        }
        return sum
    }

    /**
     * 48050 % 9 is 8, so 48050 is returned.
     */
    fun sumSeriesMul9Add26Mod9Div4(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 9 + 26
            sum += term
        }
        val mod = sum % 9
        if (mod == 0) {
            sum /= 4
        }
        return sum
    }

    /**
     * 33600 is divisible by 5, so 11200 is returned.
     */
    fun sumSeriesMul6Add33Mod5Div3(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 6 + 33
            sum += term
        }
        val mod = sum % 5
        if (mod == 0) {
            sum /= 3
        }
        return sum
    }

    /**
     * 46850 % 3 is 2, so 46850 is returned.
     */
    fun sumSeriesMul9Add14Mod3Div2(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 9 + 14
            sum += term
        }
        val mod = sum % 3
        if (mod == 0) {
            sum /= 2
        }
        return sum
    }

    /**
     * 9450 is even, so 1890 is returned.
     */
    fun sumSeriesAdd44Mod2Div5(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i + 44
            sum += term
        }
        val mod = sum % 2
        if (mod == 0) {
            sum /= 5
        }
        return sum
    }

    /**
     * 6750 is divisible by 9, so 2250 is returned.
     */
    fun sumSeriesAdd17Mod9Div3(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i + 17
            sum += term
        }
        val mod = sum % 9
        if (mod == 0) {
            sum /= 3
        }
        return sum
    }

    /**
     * 23000 is divisible by 5, so 5750 is returned.
     */
    fun sumSeriesMul4Add28Mod5Div4(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 4 + 28
            sum += term
        }
        val mod = sum % 5
        if (mod == 0) {
            sum /= 4
        }
        return sum
    }

    /**
     * 50150 % 4 is 2, so 50150 is returned.
     */
    fun sumSeriesMul9Add47Mod4Div2(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 9 + 47
            sum += term
        }
        val mod = sum % 4
        if (mod == 0) {
            sum /= 2
        }
        return sum
    }

    /**
     * 44600 % 6 is 2, so 44600 is returned.
     */
    fun sumSeriesMul8Add42Mod6Div5(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 8 + 42
            sum += term
        }
        val mod = sum % 6
        if (mod == 0) {
            sum /= 5
        }
        return sum
    }

    /**
     * 27850 is divisible by 5, so 13925 is returned.
     */
    fun sumSeriesMul5Add26Mod5Div2(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 5 + 26
            sum += term
        }
        val mod = sum % 5
        if (mod == 0) {
            sum /= 2
        }
        return sum
    }

    /**
     * 47750 % 4 is 2, so 47750 is returned.
     */
    fun sumSeriesMul9Add23Mod4Div4(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 9 + 23
            sum += term
        }
        val mod = sum % 4
        if (mod == 0) {
            sum /= 4
        }
        return sum
    }

    /**
     * 9750 is divisible by 6. 9750 / 4 truncates from 2437.5 to 2437.
     */
    fun sumSeriesAdd47Mod6Div4(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i + 47
            sum += term
        }
        val mod = sum % 6
        if (mod == 0) {
            sum /= 4
        }
        return sum
    }

    /**
     * 14400 is divisible by 8, so 4800 is returned.
     */
    fun sumSeriesMul2Add43Mod8Div3(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 2 + 43
            sum += term
        }
        val mod = sum % 8
        if (mod == 0) {
            sum /= 3
        }
        return sum
    }

    /**
     * 38750 % 3 is 2, so 38750 is returned.
     */
    fun sumSeriesMul7Add34Mod3Div2(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 7 + 34
            sum += term
        }
        val mod = sum % 3
        if (mod == 0) {
            sum /= 2
        }
        return sum
    }

    /**
     * 30150 % 7 is 1, so 30150 is returned.
     */
    fun sumSeriesMul5Add49Mod7Div4(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 5 + 49
            sum += term
        }
        val mod = sum % 7
        if (mod == 0) {
            sum /= 4
        }
        return sum
    }

    /**
     * 47350 % 7 is 2, so 47350 is returned.
     */
    fun sumSeriesMul9Add19Mod7Div3(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 9 + 19
            sum += term
        }
        val mod = sum % 7
        if (mod == 0) {
            sum /= 3
        }
        return sum
    }

    /**
     * 39750 is divisible by 6, so 7950 is returned.
     */
    fun sumSeriesMul7Add44Mod6Div5(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 7 + 44
            sum += term
        }
        val mod = sum % 6
        if (mod == 0) {
            sum /= 5
        }
        return sum
    }

    /**
     * 6850 % 8 is 2, so 6850 is returned.
     */
    fun sumSeriesAdd18Mod8Div5(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i + 18
            sum += term
        }
        val mod = sum % 8
        if (mod == 0) {
            sum /= 5
        }
        return sum
    }

    /**
     * 49850 % 9 is 8, so 49850 is returned.
     */
    fun sumSeriesMul9Add44Mod9Div2(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 9 + 44
            sum += term
        }
        val mod = sum % 9
        if (mod == 0) {
            sum /= 2
        }
        return sum
    }


    /**
     * 24800 % 3 is 2, so 24800 is returned.
     */
    fun sumSeriesMul4Add46Mod3Div3(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 4 + 46
            sum += term
        }
        val mod = sum % 3
        if (mod == 0) {
            sum /= 3
        }
        return sum
    }

    /**
     * 13500 is even, so 4500 is returned.
     */
    fun sumSeriesMul2Add34Mod2Div3(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 2 + 34
            sum += term
        }
        val mod = sum % 2
        if (mod == 0) {
            sum /= 3
        }
        return sum
    }


    /**
     * 31700 is divisible by 4, so 7925 is returned.
     */
    fun sumSeriesMul6Add14Mod4Div4(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 6 + 14
            sum += term
        }
        val mod = sum % 4
        if (mod == 0) {
            sum /= 4
        }
        return sum
    }


    /**
     * 35100 is divisible by 5, so 17550 is returned.
     */
    fun sumSeriesMul6Add48Mod5Div2(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 6 + 48
            sum += term
        }
        val mod = sum % 5
        if (mod == 0) {
            sum /= 2
        }
        return sum
    }

    /**
     * 28150 % 9 is 7, so 28150 is returned.
     */
    fun sumSeriesMul5Add29Mod9Div3(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 5 + 29
            sum += term
        }
        val mod = sum % 9
        if (mod == 0) {
            sum /= 3
        }
        return sum
    }

    /**
     * 53800 is divisible by 4, so 26900 is returned.
     */
    fun sumSeriesMul10Add33Mod4Div2(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 10 + 33
            sum += term
        }
        val mod = sum % 4
        if (mod == 0) {
            sum /= 2
        }
        return sum
    }


    /**
     * 52100 % 8 is 4, so 52100 is returned.
     */
    fun sumSeriesMul10Add16Mod8Div3(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 10 + 16
            sum += term
        }
        val mod = sum % 8
        if (mod == 0) {
            sum /= 3
        }
        return sum
    }

    /**
     * 12500 % 9 is 8, so 12500 is returned.
     */
    fun sumSeriesMul2Add24Mod9Div2(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 2 + 24
            sum += term
        }
        val mod = sum % 9
        if (mod == 0) {
            sum /= 2
        }
        return sum
    }

    /**
     * 18750 % 4 is 2, so 18750 is returned.
     */
    fun sumSeriesMul3Add36Mod4Div3(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 3 + 36
            sum += term
        }
        val mod = sum % 4
        if (mod == 0) {
            sum /= 3
        }
        return sum
    }

    /**
     * The sum is 55500, the same as sumSeriesMul10Add50Mod5Div2, but here it is divisible by 4 and
     * divided by 3, giving 18500.
     */
    fun sumSeriesMul10Add50Mod4Div3(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 10 + 50
            sum += term
        }
        val mod = sum % 4
        if (mod == 0) {
            sum /= 3
        }
        return sum
    }

    /**
     * 8050 % 10 is 0, so 1610 is returned.
     */
    fun sumSeriesAdd30Mod10Div5(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i + 30
            sum += term
        }
        val mod = sum % 10
        if (mod == 0) {
            sum /= 5
        }
        return sum
    }

    /**
     * 47950 % 4 is 2, so 47950 is returned.
     */
    fun sumSeriesMul9Add25Mod4Div3(): Int {
        var sum = 0
        for (i in 1 until 101) {
            val term = i * 9 + 25
            sum += term
        }
        val mod = sum % 4
        if (mod == 0) {
            sum /= 3
        }
        return sum
    }
}
