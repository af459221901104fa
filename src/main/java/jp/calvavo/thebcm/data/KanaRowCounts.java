package jp.calvavo.thebcm.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Card counts per kana row (a, ka, sa, ta, na, ha, ma, ya, ra, wa), with x for the rest; the
 * field names are those the server sends. A Parcelable of eleven ints. There are no setters, so values come only from a parcel or default
 * to 0.
 */
public class KanaRowCounts implements Parcelable {
	private int a;
	private int k;
	private int s;
	private int t;
	private int n;
	private int h;
	private int m;
	private int y;
	private int r;
	private int w;
	private int x;

	public static final Creator<KanaRowCounts> CREATOR = new Creator<KanaRowCounts>() {
		@Override
		public KanaRowCounts createFromParcel(Parcel in) {
			return new KanaRowCounts(in);
		}

		@Override
		public KanaRowCounts[] newArray(int size) {
			return new KanaRowCounts[size];
		}
	};

	public KanaRowCounts() {

	}

	/**
	 * Must read in exactly the order writeToParcel writes: a, k, s, t, n, h, m, y, r, w, x. A
	 * field added to one side must go in the same place on the other.
	 */
	private KanaRowCounts(Parcel in) {
		a = in.readInt();
		k = in.readInt();
		s = in.readInt();
		t = in.readInt();
		n = in.readInt();
		h = in.readInt();
		m = in.readInt();
		y = in.readInt();
		r = in.readInt();
		w = in.readInt();
		x = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getA() {
		return a;
	}

	public int getH() {
		return h;
	}

	public int getK() {
		return k;
	}

	public int getM() {
		return m;
	}

	public int getN() {
		return n;
	}

	public int getR() {
		return r;
	}

	public int getS() {
		return s;
	}

	public int getT() {
		return t;
	}

	public int getW() {
		return w;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(a);
		dest.writeInt(k);
		dest.writeInt(s);
		dest.writeInt(t);
		dest.writeInt(n);
		dest.writeInt(h);
		dest.writeInt(m);
		dest.writeInt(y);
		dest.writeInt(r);
		dest.writeInt(w);
		dest.writeInt(x);
	}
}
