/*
 * Shows the source picture and lets the user choose the equilateral triangle of it that feeds the
 * kaleidoscope. A click or drag puts the apex at the mouse, and the arrow and page keys rotate the
 * triangle. Each change calls df.transferPixel, which calls back copyPixel for every triangle
 * point. repaint then draws the outline with the same rotation. setData must run before any mouse
 * or key event, because it supplies df and the sizes b and hb.
 */
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

class FigureFrame extends Frame {
	MainFrame mf;
	DisplayFrame df;
	// 画像処理に関する変数
	BufferedImage img, img0 = null;
	int iw0, ih0, iw, ih;

	// 描画領域に関する
	int b, hb, lenEdge;
	boolean flagA = false;

	// マウスクリックイベントから受け取るデータ
	int mouseX, mouseY; // スクリーン上のクリック位置 = 展開位置座標の(0,0)点

	int angle = 0; // 正三角形の回転角度（度）
	int rotH, rotL; // 回転角度を制御する定数

	public FigureFrame(MainFrame mf) {
		this.mf = mf;
		this.setLocation(410, 10);
		addWindowListener(new WindowAdapter() {
			// 終了ボタンで隠す
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});

		addMouseListener(new MouseAdapter() {
			// マウスをクリックしたとき展開点の位置を取得
			public void mousePressed(MouseEvent e) {
				mouseX = e.getX();
				mouseY = e.getY();
				repaint();
				df.transferPixel();
			}
		});

		// 同じく位置を移動
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				mouseX = e.getX();
				mouseY = e.getY();
				repaint();
				df.transferPixel();
			}
		});

		// キーで回転角度を変更
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				int key = e.getKeyCode();
				switch (key) {
				case KeyEvent.VK_LEFT:
					angle = angle - rotL;
					flagA = true;
					break;
				case KeyEvent.VK_RIGHT:
					angle = angle + rotL;
					flagA = true;
					break;
				case KeyEvent.VK_UP:
					// UP and PAGE_UP both add rotH, DOWN and PAGE_DOWN subtract it, while LEFT and
					// RIGHT step by rotL.
					angle = angle + rotH;
					flagA = true;
					break;
				case KeyEvent.VK_DOWN:
					angle = angle - rotH;
					flagA = true;
					break;
				case KeyEvent.VK_PAGE_UP:
					angle = angle + rotH;
					flagA = true;
					break;
				case KeyEvent.VK_PAGE_DOWN:
					angle = angle - rotH;
					flagA = true;
					break;
				case KeyEvent.VK_ENTER: // 初期化
					angle = 0;
					flagA = true;
					break;
				}
				// Only the handled keys set flagA, so other keys cause no rebuild; the wrap keeps
				// angle within (-360, 360), so 350 + 15 becomes 5.
				if (flagA) {
					if (angle >= 360)
						angle = angle - 360;
					if (angle <= -360)
						angle = angle + 360;
					df.transferPixel();
					flagA = false;
					repaint();
				}
			}
		});

	}

	// 画像ファイルを読んでフィギュアウィンドウを開く
	public boolean loadImageFile(String fn) {
		if (loadImage(fn)) {
			if (img0.getWidth(this) > mf.initFigWidth) {
				// Integer percent that fits initFigWidth: a 1000-pixel-wide image with
				// initFigWidth 400 gives 40, so it is shown 400 wide, and the value also appears
				// in mf.tfR.
				int ratio1 = mf.initFigWidth * 100 / img0.getWidth(this);
				mf.tfR.setText("" + ratio1);
				resizeImage(ratio1);
			} else {
				img = img0;
				iw = iw0;
				ih = ih0;
				mf.tfR.setText("" + mf.initRatio);
			}
			this.setTitle("画像：" + fn);
			showFig(); // フレーム表示
			return true;
		} else {
			return false;
		}
	}

	// ファイルを読み込んで画像をつくる
	public boolean loadImage(String filename) {
		if (filename == null) {
			return false;
		}
		try {
			// ImageIO.read returns null for a format it cannot read; getWidth then throws, and the
			// catch turns that into false.
			img0 = ImageIO.read(new File(filename));
			iw0 = img0.getWidth();
			ih0 = img0.getHeight();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns the directory plus the file name chosen in a FileDialog of mode i, or null when the
	 * dialog is cancelled.
	 */
	String getFileName(String s, int i) {
		FileDialog fd = new FileDialog(this, s, i);
		fd.setVisible(true);
		String filename1 = fd.getFile();
		if (filename1 == null) {
			fd.dispose();
			return null;
		}
		String filename2 = fd.getDirectory() + filename1;
		fd.dispose();
		return filename2;
	}

	// スケーリング
	void resizeImage(int ratio1) {
		double r = ratio1 / 100.0;
		iw = (int) (iw0 * r);
		ih = (int) (ih0 * r);

		img = new BufferedImage(iw, ih, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < iw; i++) {
			for (int j = 0; j < ih; j++) {
				// Nearest-neighbour lookup: each target pixel divides back by r and is clamped to
				// the last source row and column; with r = 0.4, i = 399 reads source column 997.
				int i1 = (int) (i / r);
				int j1 = (int) (j / r);
				if (i1 >= iw0) {
					i1 = iw0 - 1;
				}
				if (j1 >= ih0) {
					j1 = ih0 - 1;
				}
				img.setRGB(i, j, img0.getRGB(i1, j1));
			}
		}
	}

	// フレーム表示
	public void showFig() {
		this.setSize(iw, ih);
		this.setVisible(true);
	}

	// ツールからのデータを受け取る
	public void setData(DisplayFrame df, int lenEdge, int rotH, int rotL) {
		this.df = df;
		this.lenEdge = lenEdge;
		this.rotH = rotH;
		this.rotL = rotL;

		// 画像抽出に関するパラメータを設定
		double sqr3 = Math.sqrt(3.0);
		// hb is the triangle height √3·b, truncated; lenEdge 100 gives b = 50 and hb = 86.
		b = lenEdge / 2;
		hb = (int) (sqr3 * b);

		// 関数 df に画像抽出に関するパラメータを渡す
		df.setData(b, hb);
	}

	// 展開パターンの中心座標と回転角の初期値
	void initdf() {
		mouseX = iw / 2;
		mouseY = ih / 2;
		angle = 0;
		df.transferPixel();
		repaint();
	}

	// ピクセルの複製。
	// 正三角形内部の点 (uu,vv) を回転させてスクリーン上の位置を求め、
	// 画像の範囲内に収めてそのピクセル色を取得
	public int copyPixel(int uu, int vv) {

		// 正三角形内の点の盤面上の位置に対する回転の取り扱い
		double sin = Math.sin(angle * Math.PI / 180.0);
		double cos = Math.cos(angle * Math.PI / 180.0);
		// Rotates the triangle point by angle about the apex, which lies at (mouseX, mouseY).
		int a2 = (int) (uu * cos + vv * sin);
		int b2 = (int) (-uu * sin + vv * cos);

		// 正三角形の取り出された点をスクリーン上の点に戻す
		int ii1 = mouseX + a2;
		int jj1 = mouseY - b2; // 盤面上のy座標は上向きが正、スクリーンは下向きなので -b2 で変換
		// 範囲外の点は画像の端に寄せる
		if (ii1 < 0)
			ii1 = 0;
		if (ii1 >= iw)
			ii1 = iw - 1;
		if (jj1 < 0)
			jj1 = 0;
		if (jj1 >= ih)
			jj1 = ih - 1;

		return img.getRGB(ii1, jj1);
	}

	// 展開位置と回転角度の向きを合図するための正三角形を描く
	void drawTriangle(Graphics g) {
		int x0, y0, x1, y1, x2, y2;
		double sin = Math.sin(angle * Math.PI / 180.0);
		double cos = Math.cos(angle * Math.PI / 180.0);

		x0 = mouseX;
		y0 = mouseY;
		// The two outer corners are the points (-b, hb) and (b, hb) put through the same rotation
		// as copyPixel, so the outline marks exactly the sampled area.
		x1 = mouseX + (int) (-b * cos + hb * sin);
		y1 = mouseY - (int) (b * sin + hb * cos);
		x2 = mouseX + (int) (b * cos + hb * sin);
		y2 = mouseY - (int) (-b * sin + hb * cos);

		if (angle == 0) {
			g.setColor(Color.green); // 回転 0 度の場合は緑色を使用
		} else {
			g.setColor(Color.red);
		}
		g.drawLine(x0, y0, x1, y1);
		g.drawLine(x1, y1, x2, y2);
		g.drawLine(x2, y2, x0, y0);

	}

	// paint() 再描画
	public void update(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
		g.drawImage(img, 0, 0, null);
		drawTriangle(g);
	}
}
