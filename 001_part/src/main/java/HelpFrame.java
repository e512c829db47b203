import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

// 操作説明書きのためのクラス

class HelpFrame extends Frame {
	BufferedReader br;
	TextArea ta;

	//初期化
	HelpFrame(String s, int w, int h) {
		super(s);
		this.setSize(w, h);
		this.setBackground(Color.white);
		this.setLocation(410, 10);
		this.setVisible(false);
		// テキストエリアの初期化
		ta = new TextArea("", w - 20, h - 20, TextArea.SCROLLBARS_BOTH);
		add(ta);
		addWindowListener(new WindowAdapter() {
			// 終了ボタンで隠す
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});

	}

	// 説明書きを表示
	public void writeHelp() {
		try {
			// The path is relative to the working directory. The file is only opened here and is
			// read in paint().
			br = new BufferedReader(new FileReader("helpKS.txt"));
		} catch (IOException e1) {
			return; // ファイルがみつからない場合はなにもせずに戻る
		}

		repaint();
		this.setVisible(true);

	}


	// TextArea版 paint() ここで書き込み
	public void paint(Graphics g) {
		// The first paint after writeHelp appends the whole file, blank lines included, and closes
		// it; later paints find the reader closed and append nothing.
		try {
			String s;
			while ((s = br.readLine()) != null) {
				ta.append(s);
				ta.append("\n");
			}
			br.close();
		} catch (IOException e1) {
		}
	}

}
