/*
 * Builds images by tiling one cell of a source image, the disx by disy block with its corner at
 * (x0, y0), across a larger buffer. drawFrame fills a buffer the size of this frame and repaints
 * it. saveBig fills a buffer of the size the caller gives, and saveUnit copies the cell once. Both
 * save methods hand their buffer to saveImageFile, which picks an ImageIO writer from the file
 * name's extension. paint draws the img field, so it always shows the result of the last drawFrame
 * call.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

// リサイズした展開パターンを新規ウィンドウに表示するためのクラス
class BigFrame extends Frame {
	// 画像抽出に関するパラメータ
	int w, h; // バッファーイメージのサイズ
	int bigW, bigH; // 画像枚数分の画像幅と画像高さ
	// 画像
	BufferedImage img;

	BigFrame() {
		addWindowListener(new WindowAdapter() {
			// 終了ボタンで隠す
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});
	}

	// パターンイメージをフレームに書き出す関数
	public void drawFrame(int x0, int y0, int disx, int disy, int w1,
			BufferedImage img1) {
		// バッファサイズの計算
		Dimension dm = this.getSize(); // フレームのサイズ
		int w = dm.width;
		int h = dm.height;

		// スクロールしながらバッファ画像をつくる
		img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// 一度白くリセットする
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				img.setRGB(i, j, Color.white.getRGB());
			}
		}

		// y2 and x2 give the position inside the cell and wrap to 0 when they reach disy or disx,
		// so the cell repeats; with disx = 3 the columns x1 = 0..5 read x2 = 0,1,2,0,1,2.
		int y2 = 0;
		for (int y1 = 0; y1 < h; y1++) {
			// 周期に応じてリセット
			if (y2 == disy) {
				y2 = 0;
			}
			int x2 = 0;
			for (int x1 = 0; x1 < w; x1++) {
				if (x2 == disx) {
					x2 = 0;
				}
				// Reads at offset (x0, y0), so x0 + disx and y0 + disy must stay inside img1 or
				// getRGB throws.
				int p = img1.getRGB(x2 + x0, y2 + y0);
				img.setRGB(x1, y1, p);
				x2++;
			}
			y2++;
		}
		repaint();
	}

	// 大きな展開パターンを画像ファイルに書き出す関数
	public void saveBig(int x0, int y0, int disx, int disy, int w1, int w,
			int h, BufferedImage img1, String fileName) {

		// スクロールしながらバッファ画像をつくる
		BufferedImage img2 = new BufferedImage(w, h,
				BufferedImage.TYPE_INT_RGB);
		// 一度白くリセットする
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				img2.setRGB(i, j, Color.white.getRGB());
			}
		}

		int y2 = 0;
		for (int y1 = 0; y1 < h; y1++) {
			// 周期に応じてリセット
			if (y2 == disy) {
				y2 = 0;
			}
			int x2 = 0;
			for (int x1 = 0; x1 < w; x1++) {
				if (x2 == disx) {
					x2 = 0;
				}
				int p = img1.getRGB(x2 + x0, y2 + y0);
				img2.setRGB(x1, y1, p);
				x2++;
			}
			y2++;
		}

		// 得られたイメージを書き出す
		saveImageFile(img2, fileName);
	}

	// 正多角形のパターンを画像ファイルに書き出す関数
	public void saveUnit(int x0, int y0, int disx, int disy, int w1,
			BufferedImage img1, String fileName) {
		// バッファ画像をつくる
		BufferedImage img2 = new BufferedImage(disx, disy,
				BufferedImage.TYPE_INT_RGB);
		// 一度白くリセットする
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				img2.setRGB(i, j, Color.white.getRGB());
			}
		}
		int y2 = 0;
		// No wrap here: exactly one disx by disy cell is copied, so the file holds a single unit.
		for (int y1 = 0; y1 < disy; y1++) {
			int x2 = 0;
			for (int x1 = 0; x1 < disx; x1++) {
				int p = img1.getRGB(x2 + x0, y2 + y0);
				img2.setRGB(x1, y1, p);
				x2++;
			}
			y2++;
		}

		// 得られたイメージを書き出す
		saveImageFile(img2, fileName);
	}

	// イメージ img を名前 fileName のファイルに書き出す関数
	void saveImageFile(BufferedImage img, String fileName) {
		if (fileName == null) {
			return;
		}
		// Only the first writer registered for the extension is used; if there is none, the method
		// does nothing.
		Iterator iter = ImageIO.getImageWritersByFormatName(getSuffix(fileName));

		if (iter.hasNext()) { // ImageWriterが存在
			// i.e., 指定された拡張子の形式のファイルを書き出すことができる
			ImageWriter writer = (ImageWriter) iter.next();
			// 指定されたfilenameのファイルに結果をファイル書き出し
			try (ImageOutputStream ios = ImageIO
					.createImageOutputStream(new File(fileName))) {
				// The stream is closed by try-with-resources and the writer is disposed in
				// finally, whether or not the write fails; an IOException is only printed.
				writer.setOutput(ios);
				writer.write(img);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				writer.dispose();
			}
		}
		// ImageWriterが無い場合は何もしない
	}

	// ファイル名の末尾の拡張子（を示す文字列）を返す
	// 例: abc.gif なら gif, abc.d.png なら png 返す.
	protected String getSuffix(String fileName) {
		String suffix = "";
		int pos = fileName.lastIndexOf('.');
		// pos > 0 rejects a leading dot and pos < length - 1 rejects a trailing dot, so ".png" and
		// "abc." leave the suffix empty, and toLowerCase turns "A.PNG" into "png".
		if (pos > 0 && pos < fileName.length() - 1) {
			suffix = fileName.substring(pos + 1).toLowerCase();
		}
		return suffix;
	}
	
	public void paint(Graphics g) {
		g.drawImage(img, 0, 0, this);
	}
}
