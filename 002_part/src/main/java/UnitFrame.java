import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.PixelGrabber;

//ユニット画像を読み込み表示する
class UnitFrame extends Frame{
    FullFrame       ff;
    Image img = null;
    int w,h;
    int[] pixels;
    /**
     * The image is drawn this many pixels down, and the window is made that much (plus 5) taller
     * to fit it.
     */
    final int h_offset = 31;
    
    public UnitFrame(){
	//画面の位置の設定
	setLocation(10,173);
	//ウィンドウが閉じられたときイベント
	addWindowListener(new WindowAdapter(){
		public void windowClosing(WindowEvent e){
		    setVisible(false);
		}
	    });
    }

    //画像の読み込み
    public void loadUnitFile(String fullPath,FullFrame ff){
	//タイトルの表示
	setTitle("ユニットの画像：" + fullPath);
	//画像を読み込み
	img = Toolkit.getDefaultToolkit().getImage(fullPath);
	//イメージトラッカーの生成
	MediaTracker mt = new MediaTracker(this);
	mt.addImage(img,0);
	try{
	    // Blocks until the image is loaded, since getWidth and getHeight return -1 while the size
	    // is still unknown. A file that is missing or no picture loads nothing, and FullFrame
	    // keeps the last unit.
	    mt.waitForID(0);
	    if(mt.isErrorID(0)){
		img = null;
		return;
	    }
	    w = img.getWidth(this);
	    h = img.getHeight(this);
	    pixels = new int [w*h];
	    PixelGrabber grabber = new PixelGrabber(img,0,0,w,h,pixels,0,w);
	    grabber.grabPixels();
	}catch(InterruptedException e){}

	ff.setTitle("画像：" + fullPath);
	// FullFrame copies these pixels, so the next load can replace this array.
	ff.setData(w,h,pixels);
	setSize(w,h+h_offset+5);
	setVisible(true);
	repaint();
    }

    //画像の描画
    public void paint(Graphics g){
	g.drawImage(img,0,h_offset,this);
    }
}
