/*
 * Fixed-point arithmetic with 16 fractional bits, plus table-based sine and cosine for whole
 * degrees and a random integer range. Values are ints scaled by ONE. The offset helpers take a
 * fixed-point length and return a plain integer coordinate, and sin and cos support them by
 * reading SIN_TABLE by quadrant.
 */
package com.renvovia.engine;

import java.util.Random;

public final class FixedMath
{
	public static int SHIFT = 16;
	public static int ONE = 1 << SHIFT;

	public static int ZERO = divide(0, 1);

	public static Random random = new Random();

	/**
	 * Sine for 0 to 90 whole degrees, with the index equal to the angle and 90 holding ONE; sin
	 * and cos fold the other quadrants onto it.
	 */
	public static int[] SIN_TABLE;
	static
	{
		SIN_TABLE = new int[91];

		SIN_TABLE[0] = 0;
		SIN_TABLE[1] = 1143;
		SIN_TABLE[2] = 2287;
		SIN_TABLE[3] = 3429;
		SIN_TABLE[4] = 4571;
		SIN_TABLE[5] = 5711;
		SIN_TABLE[6] = 6850;
		SIN_TABLE[7] = 7986;
		SIN_TABLE[8] = 9120;
		SIN_TABLE[9] = 10252;
		SIN_TABLE[10] = 11380;
		SIN_TABLE[11] = 12504;
		SIN_TABLE[12] = 13625;
		SIN_TABLE[13] = 14742;
		SIN_TABLE[14] = 15854;
		SIN_TABLE[15] = 16961;
		SIN_TABLE[16] = 18064;
		SIN_TABLE[17] = 19160;
		SIN_TABLE[18] = 20251;
		SIN_TABLE[19] = 21336;
		SIN_TABLE[20] = 22414;
		SIN_TABLE[21] = 23486;
		SIN_TABLE[22] = 24550;
		SIN_TABLE[23] = 25606;
		SIN_TABLE[24] = 26655;
		SIN_TABLE[25] = 27696;
		SIN_TABLE[26] = 28729;
		SIN_TABLE[27] = 29752;
		SIN_TABLE[28] = 30767;
		SIN_TABLE[29] = 31772;
		SIN_TABLE[30] = 32767;
		SIN_TABLE[31] = 33753;
		SIN_TABLE[32] = 34728;
		SIN_TABLE[33] = 35693;
		SIN_TABLE[34] = 36647;
		SIN_TABLE[35] = 37589;
		SIN_TABLE[36] = 38521;
		SIN_TABLE[37] = 39440;
		SIN_TABLE[38] = 40347;
		SIN_TABLE[39] = 41243;
		SIN_TABLE[40] = 42125;
		SIN_TABLE[41] = 42995;
		SIN_TABLE[42] = 43852;
		SIN_TABLE[43] = 44695;
		SIN_TABLE[44] = 45525;
		SIN_TABLE[45] = 46340;
		SIN_TABLE[46] = 47142;
		SIN_TABLE[47] = 47929;
		SIN_TABLE[48] = 48702;
		SIN_TABLE[49] = 49460;
		SIN_TABLE[50] = 50203;
		SIN_TABLE[51] = 50931;
		SIN_TABLE[52] = 51643;
		SIN_TABLE[53] = 52339;
		SIN_TABLE[54] = 53019;
		SIN_TABLE[55] = 53683;
		SIN_TABLE[56] = 54331;
		SIN_TABLE[57] = 54963;
		SIN_TABLE[58] = 55577;
		SIN_TABLE[59] = 56175;
		SIN_TABLE[60] = 56755;
		SIN_TABLE[61] = 57319;
		SIN_TABLE[62] = 57864;
		SIN_TABLE[63] = 58393;
		SIN_TABLE[64] = 58903;
		SIN_TABLE[65] = 59395;
		SIN_TABLE[66] = 59870;
		SIN_TABLE[67] = 60326;
		SIN_TABLE[68] = 60763;
		SIN_TABLE[69] = 61183;
		SIN_TABLE[70] = 61583;
		SIN_TABLE[71] = 61965;
		SIN_TABLE[72] = 62328;
		SIN_TABLE[73] = 62672;
		SIN_TABLE[74] = 62997;
		SIN_TABLE[75] = 63302;
		SIN_TABLE[76] = 63589;
		SIN_TABLE[77] = 63856;
		SIN_TABLE[78] = 64103;
		SIN_TABLE[79] = 64331;
		SIN_TABLE[80] = 64540;
		SIN_TABLE[81] = 64729;
		SIN_TABLE[82] = 64898;
		SIN_TABLE[83] = 65047;
		SIN_TABLE[84] = 65176;
		SIN_TABLE[85] = 65286;
		SIN_TABLE[86] = 65376;
		SIN_TABLE[87] = 65446;
		SIN_TABLE[88] = 65496;
		SIN_TABLE[89] = 65526;
		SIN_TABLE[90] = 65536;
	}

	public static int divide(int numerator, int denominator)
	{
		// Widening to long before the shift keeps the numerator's bits: divide(1, 2) is 65536 / 2,
		// which is 32768, one half.
		return (int)(((long)numerator << SHIFT) / denominator);
	}

	public static int toInt(int fixedNumber)
	{
		// Division truncates toward zero, so -1.5 (-98304) becomes -1, not -2.
		return (int)(((long)fixedNumber) / ONE);
	}

	public static int add(int a, int b)
	{
		return a + b;
	}

	public static int subtract(int a, int b)
	{
		return a - b;
	}

	private static int multiply(int a, int b)
	{
		// The long product keeps 32 fractional bits before dividing back: 2.0 times 3.0 is 131072
		// * 196608 / 65536, which is 393216, or 6.0.
		return (int)(((long)a * b) / ONE);
	}

	public static int divideFixed(int a, int b)
	{
		// Same formula as divide, but a is already fixed point, so the quotient comes out fixed:
		// 196608 over 131072 gives 98304, or 1.5.
		return (int)(((long)a << SHIFT) / b);
	}

	public static int scale(int value, long scale)
	{
		// The long is cut to int before conversion, and the product equals value times scale in
		// whatever form value has, so scale(5, 3) is 15.
		int fixed = FixedMath.divide((int)scale, 1);
		return multiply(value, fixed);
	}

	public static int offsetBySin(int origin, int length, int degrees)
	{
		// length is fixed point and the result is a plain int: offsetBySin(100, 10*ONE, 30) is
		// 100 + toInt(327670), which is 104.
		return origin + toInt(multiply(length, sin(degrees)));
	}

	public static int offsetByCos(int origin, int length, int degrees)
	{
		return origin + toInt(multiply(length, cos(degrees)));
	}

	/*
	 * Return the fixed point sine of the angle. Lookup the value in the table of
	 * precomputed values. Scaled to 65536.
	 */
	private static int sin(int degrees)
	{
		int s = 0;
		// degrees must be 0 to 360: a negative angle indexes below the table, and above 360 no
		// branch matches and 0 is returned. sin(120) reads SIN_TABLE[60], and sin(200) is
		// -SIN_TABLE[20].
		if (degrees <= 90)
		{
			s = +SIN_TABLE[degrees];
		}
		else if (degrees <= 180)
		{
			s = +SIN_TABLE[90 - ((degrees - 90))];
		}
		else if (degrees <= 270)
		{
			s = -SIN_TABLE[degrees - 180];
		}
		else if (degrees <= 360)
		{
			s = -SIN_TABLE[90 - ((degrees - 270))];
		}
		return s;
	}

	/*
	 * Helper function for cosine.
	 */
	private static int quarterCos(int degrees)
	{
		// degrees must be 0 to 90; reading the table from the far end gives cos(x) as sin(90 - x).
		return SIN_TABLE[90 - degrees];
	}

	/*
	 * Return the fixed-point cos of the angle. Use the identity:
	 *
	 * cos(90 - x) == sin(x) Scaled to 65536.
	 */
	private static int cos(int degrees)
	{
		int c = 0;
		if (degrees <= 90)
		{
			c = +quarterCos(degrees);
		}
		else if (degrees <= 180)
		{
			c = -quarterCos(90 - (degrees - 90));
		}
		else if (degrees <= 270)
		{
			c = -quarterCos(degrees - 180);
		}
		else if (degrees <= 360)
		{
			c = +quarterCos(90 - (degrees - 270));
		}
		return c;
	}

	public static int randomRange(int min, int max)
	{
		// The unsigned shift makes the draw non-negative, and the remainder spans max - min + 1
		// values with both ends included, so randomRange(3, 5) yields 3, 4 or 5.
		return (min + Math.abs(random.nextInt() >>> 1) %
			(max - min + 1));
	}
}
