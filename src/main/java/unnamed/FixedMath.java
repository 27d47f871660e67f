/*
 * Integer arithmetic on values scaled by 4096, where the low 12 bits hold the fraction: fromInt
 * and parseFixed build such values, toInt rounds them back, and add, subtract, multiply and divide
 * combine them. multiply and divide take a quick path when an operand has no fraction bits;
 * otherwise they work on magnitudes, shift large inputs down so intermediates stay in int range,
 * and reapply the sign at the end. Sine and cosine read a 91-entry quarter-wave table and map the
 * other quadrants onto it by symmetry.
 */
package unnamed;

/**
 * Fixed-point arithmetic with 12 fractional bits.
 */
public abstract class FixedMath {
    // Sine of 0..90 degrees in whole-degree steps, scaled by 4096.
    private static final int[] sineTable = new int[]{0, 71, 142, 214, 285, 357, 428, 499, 570, 641, 711, 781, 851, 921, 990, 1060, 1128, 1197, 1265, 1333, 1400, 1468, 1534, 1600, 1665, 1730, 1795, 1859, 1922, 1985, 2048, 2109, 2170, 2230, 2290, 2349, 2407, 2464, 2521, 2577, 2632, 2686, 2740, 2793, 2845, 2896, 2946, 2995, 3043, 3091, 3137, 3183, 3227, 3271, 3313, 3355, 3395, 3434, 3473, 3510, 3547, 3582, 3616, 3649, 3681, 3712, 3741, 3770, 3797, 3823, 3849, 3872, 3895, 3917, 3937, 3956, 3974, 3991, 4006, 4020, 4033, 4045, 4056, 4065, 4073, 4080, 4086, 4090, 4093, 4095, 4096};

    private FixedMath() {
    }

    public static int fromInt(int value) {
        return value << 12;
    }

    /**
     * Digits after the point are padded or cut to four and scaled by 4096/10000, so "1.5" gives
     * fraction "5000", then (5001 << 12) / 10000 = 2048, plus 1 << 12, for 6144; "-2" gives -8192
     * because "-1" + 1 leaves no fraction.
     */
    public static int parseFixed(String s) {
        String fraction = "-1";
        int negative = 0;
        int whole;
        if (s.charAt(0) == '-') {
            negative = 1;
        }

        int index;
        if ((index = s.indexOf('.')) >= 0) {
            for(fraction = s.substring(index + 1, s.length()); fraction.length() < 4; fraction = new StringBuffer().append(fraction).append("0").toString()) {
                ;
            }

            if (fraction.length() > 4) {
                fraction = fraction.substring(0, 4);
            }
        } else {
            index = s.length();
        }

        // The sign is skipped by starting at index negative (0 or 1) and is applied after the
        // fraction is added.
        whole = Integer.parseInt(s.substring(negative, index));
        index = Integer.parseInt(fraction) + 1;
        int result = (whole << 12) + (index << 12) / 10000;
        if (negative == 1) {
            result = -result;
        }

        return result;
    }

    /**
     * Rounds half away from zero: 6144 (1.5) becomes 8192 >> 12 = 2, and -6144 becomes -2.
     */
    public static int toInt(int value) {
        if (value >= 0) {
            value += 2048;
        } else {
            value -= 2048;
        }

        return value >> 12;
    }

    public static int divide(int numerator, int denominator) {
        int negative = 0;
        // When the divisor is a whole number, dividing the raw numerator by that integer is exact,
        // so fromInt(6) over fromInt(2) gives 24576 / 2 = 12288 (3.0); a zero divisor lands here
        // and throws ArithmeticException.
        if (denominator == 4096) {
            return numerator;
        } else if ((denominator & 4095) == 0) {
            return numerator / (denominator >> 12);
        } else {
            // Signs are split off so the shifts and thresholds below see only magnitudes.
            if (numerator < 0) {
                numerator = -numerator;
                negative = 1;
            }

            if (denominator < 0) {
                denominator = -denominator;
                if (negative != 0) {
                    negative = 0;
                } else {
                    negative = 1;
                }
            }

            // Large numerators lose low bits so the shifted value stays in range.
            int shift = 0;
            if (numerator > 413695) {
                shift = 3;
            }

            if (numerator > 4100095) {
                shift = 4;
            }

            if (numerator > 8257535) {
                shift = 6;
            }

            if (numerator > 32833535) {
                shift = 8;
            }

            if (numerator > 132120575) {
                shift = 10;
            }

            if (shift > 0) {
                int rounding;
                // 2 << shift - 1 parses as 2 << (shift - 1), i.e. 1 << shift, added to both
                // operands before they lose their low bits.
                numerator += (rounding = 2 << shift - 1);
                denominator += rounding;
            }

            denominator >>= shift;
            // Shifting the numerator up by 12 - shift instead of 12 restores the scale lost from
            // the divisor; 4096 over 6144 gives 16777216 / 6144 = 2730, about 0.667.
            numerator = (numerator << 12 - shift) / denominator;
            if (negative != 0) {
                numerator = -numerator;
            }

            return numerator;
        }
    }

    public static int multiply(int a, int b) {
        int negative = 0;
        // A whole-number operand needs only its integer part multiplied in, so no fraction terms
        // arise; the overflow check below runs only on the general path.
        if ((a & 4095) == 0) {
            return (a >> 12) * b;
        } else if ((b & 4095) == 0) {
            return a * (b >> 12);
        } else {
            if (a < 0 && b > 0 || a > 0 && b < 0) {
                negative = 1;
            }

            if (a < 0) {
                a = -a;
            }

            if (b < 0) {
                b = -b;
            }

            int shift = 0;
            if (a > 413695 || b > 413695) {
                shift = 2;
            }

            if (a > 4100095 || b > 4100095) {
                shift = 4;
            }

            if (a > 41025535 || b > 41025535) {
                shift = 6;
            }

            if (shift > 0) {
                int rounding;
                a += (rounding = 2 << shift - 1);
                b += rounding;
            }

            // The integer-part bits of each operand are pre-shifted so the two cross products
            // below fit in an int.
            int highA = (a & ~4095) >> shift;
            int highB = (b & ~4095) >> shift;

            int result;
            // Sums integer×integer, fraction×fraction and both cross terms; 1.5 × 1.5 gives 4096 +
            // 1024 + 2048 + 2048 = 9216 (2.25). A negative sum means the magnitude wrapped, so it
            // throws.
            if ((result = ((a >> 12) * (b >> 12) << 12) + ((a & 4095) * (b & 4095) >> 12) + (highA * ((b & 4095) >> shift) >> 12 - (shift << 1)) + (((a & 4095) >> shift) * highB >> 12 - (shift << 1))) < 0) {
                throw new ArithmeticException("Overflow");
            } else {
                if (negative != 0) {
                    result = -result;
                }

                return result;
            }
        }
    }

    public static int add(int a, int b) {
        return a + b;
    }

    public static int subtract(int a, int b) {
        return a - b;
    }

    /**
     * Sine of a fixed-point angle in radians (25736 is a full turn), looked up by
     * whole degree and interpolated by tenths of a degree.
     */
    public static int sinFixedDegrees(int angle) {
        int tenths = 0;

        // Negative angles climb by whole turns before any lookup.
        for(; angle < 0; angle += 25736) {
            ;
        }

        if (angle > 25736) {
            angle %= 25736;
        }

        // angle * 10 / 714 yields whole degrees, e.g. 1050 gives 14; the tenths are the next
        // decimal digit, 105000 / 714 = 147 minus 140, so 7.
        int degrees = angle * 10 / 714;
        if (angle != 0 && angle != 6434 && angle != 12868 && angle != 19302 && angle != 25736) {
            tenths = angle * 100 / 714 - degrees * 10;
        }

        // Degrees up to 90 read the table directly, 91–180 mirror about 90, and 181–360 reuse the
        // same lookups negated.
        if (degrees <= 90) {
            return interpolate(degrees, tenths);
        } else if (degrees <= 180) {
            return interpolate(180 - degrees, tenths);
        } else {
            return degrees <= 270 ? -interpolate(degrees - 180, tenths) : -interpolate(360 - degrees, tenths);
        }
    }

    private static int interpolate(int index, int tenths) {
        // Index 90 is the last entry, so it is returned without reading index + 1; otherwise the
        // step is divided by 10 first, so interpolate(14, 7) = 990 + (70 / 10) * 7 = 1039.
        return tenths <= 0 || tenths >= 10 || index >= 90 ? sineTable[index] : sineTable[index] + ((sineTable[index + 1] - sineTable[index]) / 10) * tenths;
    }

    public static int cosFixedDegrees(int angle) {
        // 6435 is added to the angle so the cosine is read from the sine.
        return sinFixedDegrees(angle + 6435);
    }
}
