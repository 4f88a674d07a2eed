package com.sec.android.app.twlauncher;

public class MultipleSize {

	// 0~63번째 비트값은 x = 1~8, y = 1~8에 해당하는 item size 가능여부를 나타냄.
	// x와 y는 홈스크린의 컬럼수와 로우수에 직접적으로 대응됨.
	/*
	 * bit position y=8 y=7 y=6 y=5 y=4 y=3 y=2 y=1 0x80 0x40 0x20 0x10 0x08
	 * 0x04 0x02 0x01 x=1~8 x=1~8 x=1~8 x=1~8 x=1~8 x=1~8 x=1~8 x=1~8 56~63b
	 * 48~55b 40~47b 32~39b 24~31b 16~23b 8~15b 0~7b
	 * 
	 * 예시 1) y=2, x=3에 해당하는 item size를 사용하기 위해서는 bit 0x400을 set해야함.(mBits |= 0x400) 예시
	 * 2) y=2, x=3에 해당하는 item size를 사용할 수 있는지 확인하려면 mBits & 0x400 값을 확인하면 됨.
	 */
	private long mBits;

	public MultipleSize() {
	}

	public MultipleSize(long bits) {
		mBits = bits;
	}

	public long toLong() {
		return mBits;
	}

	/*
	 * 지정한 x, y에 해당하는 사이즈와 현재 id의 멀티플사이즈를 등록함. 지정한 x, y가 잘못되었거나 지정한 사이즈가 이미
	 * 등록되었다면 false;
	 */
	public boolean setSize(int x, int y) {
		long bit = getIndexBit(x, y);
		// invalid size or already set
		if (bit == 0 || (mBits & bit) != 0) {
			return false;
		}

		// set
		mBits |= bit;
		return true;
	}

	public boolean isAvailableSize(int x, int y) {
		return (mBits & getIndexBit(x, y)) != 0;
	}

	public int countAvailableSizes() {
		int result = 0;
		long bits = mBits;
		while (bits != 0) {
			// LSB가 1이면 count
			if ((bits & 1) != 0) {
				result++;
			}
			// bit shift
			bits >>>= 1;
		}
		return result;
	}

	/**
	 * Only sizes no larger than dstX by dstY are considered. If none is set, {-1, -1} is returned.
	 * Among sizes with equal distance, the first one in y-then-x order wins.
	 */
	public int[] getBestFit(int dstX, int dstY) {
		int minX = -1, minY = -1;
		final int MIN_SPAN = 1;
		int minDiff = 65535;

		for (int y = MIN_SPAN; y <= dstY; ++y) {
			for (int x = MIN_SPAN; x <= dstX; ++x) {

				if (isAvailableSize(x, y)) {
					int diffX = dstX - x;
					int diffY = dstY - y;
					int diff = diffX + diffY;
					if (minDiff > diff) {
						minDiff = diff;
						minX = x;
						minY = y;
					}
					// An exact match cannot be beaten, so the search stops here.
					if (diff == 0) {
						return new int[] { minX, minY };
					}
				}
			}
		}

		return new int[] { minX, minY };
	}

	public int getMaxX() {
		final int MIN_SPAN = 1;
		// With no sizes set, this returns 1 rather than 0.
		if (mBits == 0) {
			return MIN_SPAN;
		}
		int result = MIN_SPAN;
		for (int y = MIN_SPAN; y <= 8; ++y) {
			// The scan starts past the current best, so only larger widths can replace it.
			for (int x = result + 1; x <= 8; ++x) {
				if (isAvailableSize(x, y)) {
					result = x;
					if (8 == result) {
						return result;
					}
				}
			}
		}
		return result;
	}

	public int getMaxY() {
		final int MIN_SPAN = 1;
		if (mBits == 0) {
			return MIN_SPAN;
		}
		int result = MIN_SPAN;
		for (int x = MIN_SPAN; x <= 8; ++x) {
			for (int y = result + 1; y <= 8; ++y) {
				if (isAvailableSize(x, y)) {
					result = y;
					if (8 == result) {
						return result;
					}
				}
			}
		}
		return result;
	}

	public int getMinX() {
		final int MIN_SPAN = 1;
		if (mBits == 0) {
			return MIN_SPAN;
		}
		// The search starts from 8, so 8 is returned when no smaller width is set.
		int result = 8;
		for (int y = MIN_SPAN; y <= 8; ++y) {
			for (int x = MIN_SPAN; x < result; ++x) {
				if (isAvailableSize(x, y)) {
					result = x;
					if (1 == result) {
						return result;
					}
				}
			}
		}
		return result;
	}

	public int getMinY() {
		final int MIN_SPAN = 1;
		if (mBits == 0) {
			return MIN_SPAN;
		}
		int result = 8;
		for (int x = MIN_SPAN; x <= 8; ++x) {
			for (int y = 1; y < result; ++y) {
				if (isAvailableSize(x, y)) {
					result = y;
					if (1 == result) {
						return result;
					}
				}
			}
		}
		return result;
	}

	static boolean isInvalidSize(int x, int y) {
		final int MAX_SPAN = 8;
		return x < 1 || MAX_SPAN < x || y < 1 || MAX_SPAN < y;
	}

	/**
	 * Bit index is (y-1)*8 + (x-1). For example, x=3, y=2 gives 1 << 10 = 0x400. Out-of-range
	 * sizes return 0, so isAvailableSize is false for them and setSize rejects them.
	 */
	static long getIndexBit(int x, int y) {
		if (isInvalidSize(x, y)) {
			return 0;
		}
		long result = 1;
		result = result << (x - 1);
		result = result << ((y - 1) * 8);
		return result;
	}

}
