/*
 * Turns a triangular pixel sample from FigureFrame into a kaleidoscope image. transferPixel pulls
 * every point of an upward triangle with its apex at the origin through ff.copyPixel. makeScope
 * then places those pixels around the buffer centre and mirrors them recursively across the
 * triangle's three edges, up to depth levels. setData must run after the frame is sized, since it
 * sizes the buffer and arrays from getSize, and setDataM must supply ff and depth before
 * transferPixel.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

//行路の範囲を表示する新規ウィンドウクラス

class DisplayFrame extends Frame {
	// 行路を取得するための画像ウィンドウ
	FigureFrame ff;
	// 行路を表示するための画像
	BufferedImage img = null;

	// 画像抽出に関するパラメータ
	int w, h, depth;
	int b, hb; // 1辺の長さの半分，高さ
	int n; // pixelCopied の長さを保持する
	int[] pixelCopied;

	// 補正のための変数
	int[][] nn;

	// 反射関係定数
	double sqr3 = Math.sqrt(3);

	double a1 = -sqr3 / 2, b1 = -1.0 / 2.0, a2 = 1.0 / 2.0, b2 = a1;
	double a3 = sqr3 / 2, b3 = -1.0 / 2.0, a4 = 1.0 / 2.0, b4 = a3;
	double c;

	boolean flag;

	int bgdPixel;

	// ウィンドウの生成
	DisplayFrame(String s) {
		super(s);
		this.setLocation(10, 310);
		addWindowListener(new WindowAdapter() {
			// 閉じるボタンで隠す
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});
	}

	// 画像抽出に関するパラメータを受け取る
	public void setData(int b, int hb) {
		this.b = b;
		this.hb = hb;

		Dimension dm = this.getSize();
		// バッファの作成，画像抽出定数の設定
		int dd = 100; // フレームを100小さくする
		w = dm.width - dd;
		h = dm.height - dd;
		// Point (a, j2) is stored at (2b+1)*j2 + a with a in -b..b, so each point has its own
		// slot; for b = 2, a = -1, j2 = 2 the index is 9, and the largest index, (2b+1)*hb + b,
		// stays below n.
		n = (2 * b + 1) * (hb + 1);
		// c is twice the base height, so c - y mirrors a point across the base line y = hb in
		// reflect.
		c = 2 * hb;
		nn = new int[w * h][2]; // 補正のためのアドレスを保存する
		pixelCopied = new int[n];
	}

	// ツールからのデータを受け取る
	public void setDataM(FigureFrame ff, int depth, boolean flag) {
		this.ff = ff;
		this.flag = flag;

		this.depth = depth;
	}

	// 取得した行路のレーザを表示
	public void transferPixel() {
		// 行路の部分のピクセルをコピーする
		for (int a = -b; a <= b; a++) {
			int yl = 0;
			if (a >= 0) {
				// Truncating |a|·√3 keeps only points on or above the slanted edges y = √3|a|, so
				// the sample is the equilateral triangle with apex (0,0) and base at y = hb.
				yl = (int) (a * sqr3);
			} else {
				yl = (int) (-a * sqr3);
			}

			for (int j2 = yl; j2 <= hb; j2++) {
				int cp = ff.copyPixel(a, j2);
				int k2 = (2 * b + 1) * j2 + a;
				pixelCopied[k2] = cp;
			}
		}
		makeScope();
	}

	// transferPixel() で取得したレーザをスクロールするように割り当てる
	public void makeScope() {
		img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// 一度白くリセットする
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				img.setRGB(i, j, Color.white.getRGB());
			}
		}
		// 背景色の取得
		bgdPixel = img.getRGB(0, 0);

		int pcp, x1, y1;
		// 行路からのレーザの取得
		for (int a = -b; a <= b; a++) {
			int yl = 0;
			if (a >= 0) {
				yl = (int) (a * sqr3);
			} else {
				yl = (int) (-a * sqr3);
			}

			for (int j2 = yl; j2 <= hb; j2++) {
				pcp = pixelCopied[(2 * b + 1) * j2 + a];
				x1 = posX(a);
				y1 = posY(j2);
				if (x1 >= 0 && x1 < w) {
					if (y1 >= 0 && y1 < h) {
						img.setRGB(x1, y1, pcp);

						// 対称にコピるレーザの生成
						for (int i = 0; i < 3; i++) {
							// Each pixel inside the window starts three reflection chains, one per
							// edge, and each level adds two more, so it is drawn up to 1 +
							// 3(2^depth - 1) times; that is 10 times for depth 2.
							reflect(depth, i, a, j2, pcp);
						}
					}
				}
			}
		}

		// 補正
		if (flag)
			correct();

		repaint();
	}

	// 対称位置に色点を描き対称位置に描く
	public void reflect(int level, int i, double a, double b, int cp2) {
		if (level == 0)
			return;
		double a5 = 0;
		double b5 = 0;
		boolean f2 = false;
		if (i == 0) {
			// Edge 0 is the line y = -√3x: a point on or beyond it is not mirrored, otherwise it
			// is reflected through that line by the matrix in a1, b1 and the fields a2, b2. Edge 1
			// does the same for y = √3x, and edge 2 mirrors across the base. Here b is the
			// parameter, which hides the field b.
			if (b <= -sqr3 * a) {
				f2 = true;
			} else {
				a5 = a1 * b + b1 * a;
				b5 = a2 * b + b2 * a;
			}
		} else if (i == 1) {
			if (b <= sqr3 * a) {
				f2 = true;
			} else {
				a5 = a3 * b + b3 * a;
				b5 = a4 * b + b4 * a;
			}
		} else {
			if (b >= c) {
				f2 = true;
			} else {
				a5 = a;
				b5 = c - b;
			}
		}
		if (f2) { // 上限を越えた場合
			return;
		} else {
			int b2 = (int) b5;
			int a2 = (int) a5;
			int x5 = posX(a2);
			int y5 = posY(b2);

			// 窓の範囲内のピクセルのみ描く
			if (x5 >= 0 && x5 < w) {
				if (y5 >= 0 && y5 < h) {
					img.setRGB(x5, y5, cp2);
				}
			}

			// 残りの2辺について再帰的に描き込む
			for (int k = 0; k < 2; k++) {
				i = i + 1;
				if (i == 3)
					i = 0;
				b = b5;
				a = a5;
				reflect(level - 1, i, a, b, cp2);
			}
		}
	}

	// 行路が通過しない部分を埋める
	void correct() {
		int cnt = 0;
		for (int y1 = 0; y1 < h - 1; y1++) {
			for (int x1 = 0; x1 < w - 1; x1++) {
				// 背景色のままの点のみ処理
				if (img.getRGB(x1, y1) == bgdPixel) {
					// 置き換えられなかった点は後で処理
					if (replace(x1, y1)) {
						continue;
					} else if (x1 > 0
							&& img.getRGB(x1 - 1, y1) != bgdPixel) {
						// Gaps with no filled pixel below or to the right, but a filled one to the
						// left, are kept in nn and retried in reverse order after the scan, when
						// pixels filled later in the scan can supply a colour.
						nn[cnt][0] = x1;
						nn[cnt][1] = y1;
						cnt++;
					}
				}
			}
		}
		if (cnt > 0) {
			for (int i = cnt - 1; i >= 0; i--) {
				int x1 = nn[i][0];
				int y1 = nn[i][1];
				replace(x1, y1);
			}
		}
	}

	// 下や右の近い色で余白を置き換える
	boolean replace(int x1, int y1) {
		// 下
		if (img.getRGB(x1, y1 + 1) != bgdPixel) {
			img.setRGB(x1, y1, img.getRGB(x1, y1 + 1));
			return true;
		} else if (img.getRGB(x1 + 1, y1) != bgdPixel) { // 右
			img.setRGB(x1, y1, img.getRGB(x1 + 1, y1));
			return true;
		} else {
			return false;
		}
	}

	public void drawBigFrame(BigFrame bf) {
		if (img != null) {
			// The tile starts at (w/2 - 3b, h/2 - 3hb/2) and is 6b - 3 wide and 2hb - 1 high; for
			// b = 50 and hb = 86 that is 297 by 171.
			bf.drawFrame(w / 2 - 3 * b, h / 2 - 3 * hb / 2, 6 * b - 3, 2 * hb - 1,
					w, img);
		}
	}

	// 大きくして保存
	public void saveBigFrame(BigFrame bf, int width, int height, String filename) {
		if (img != null) {
			bf.saveBig(w / 2 - 3 * b, h / 2 - 3 * hb / 2, 6 * b - 3, 2 * hb - 1, w,
					width, height, img, filename);
		}
	}

	// 正多角形を抽出して保存
	public void saveUnitFrame(BigFrame bf, String filename) {
		if (img != null) {
			bf.saveUnit(w / 2 - 3 * b, h / 2 - 3 * hb / 2, 6 * b - 3, 2 * hb - 1,
					w, img, filename);
		}

	}

	// ちらつき防止
	public void update(Graphics g) {
		paint(g);
	}

	// 整数に輪切り + グラフ中央に座標変換
	int posX(int a) {
		return a + w / 2;
	}

	int posY(int b) {
		// Flips y and centres the triangle: with h = 400 and hb = 86, the apex y = 0 maps to row
		// 243 and the base y = 86 maps to row 157.
		return (h + hb) / 2 - b;
	}

	// paint() 再描画

	public void paint(Graphics g) {
		g.drawImage(img, 50, 50, this);
	}

}
