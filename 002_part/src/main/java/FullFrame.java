/*
 * Tiles a small unit image repeatedly across a larger frame, both for on-screen display and for
 * saving to an image file. Callers must call setInit for the display and save sizes and setData
 * for the unit pixels before drawFull or makeFullFile, since both read those fields. The unit
 * pixels are copied into pixelsU and tiled into a fresh array, which becomes an AWT image. That
 * image is either painted in this window or drawn onto an RGB buffer and written by an ImageIO
 * writer chosen from the file suffix.
 */
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

class FullFrame extends Frame{
    int             w,h;		//画面サイズ
    int             wU,hU;              //ユニットの大きさ
    int             wS,hS;              //保存時の画像の大きさ
    Image           img = null;         //画像
    int[]           pixelsU;            //ユニットの画素データ格納用

    int[]           pixels;

    //画面コンストラクタ
    FullFrame(){
	//ウィンドウの作成
	setLocation(360,10);
 
	//ウィンドウが閉じられたときイベント
	addWindowListener(new WindowAdapter(){
		public void windowClosing(WindowEvent e){
		    setVisible(false);
		}
	    });
    }

    //初期設定
    public void setInit(int w,int h,int wS,int hS){
	this.w = w;
	this.h = h;
	this.wS = wS;
	this.hS = hS;
	setSize(w,h);
    }
    
    //画素データ作成
    public void setData(int wU,int hU,int[] p){
	this.wU = wU;
	this.hU = hU;
	pixelsU = new int [this.wU*this.hU];
	for(int y=0;y<this.hU;y++){
	    for(int x=0;x<this.wU;x++){
		pixelsU[y*this.wU+x] = p[y*this.wU+x];
	    }
	}
    }
    
    /**
     * Unit coordinates wrap back to zero when they reach the unit size, so with w=5 and wU=2 the
     * source columns run 0,1,0,1,0; rows wrap the same way with hU.
     */
    public void drawFull(){
	//座標の設定
	int[] p = new int [w*h];
	int yy=0;
	for(int y=0;y<h;y++){
	    if(yy == hU)
		yy = 0;
	    
	    int xx=0;
	    for(int x=0;x<w;x++){
		if(xx == wU)
		    xx = 0;
		p[y*w+x] = pixelsU[yy*wU+xx];
		xx++;
	    }
	    yy++;
	}
	//img に画像サイズ映像代入
	img = createImage(new MemoryImageSource(w,h,p,0,w));
	repaint();
    }

    /**
     * Uses the same tiling as drawFull but at the save size, so the written file can differ in
     * size from the window.
     */
    public void makeFullFile(String fileName){
	//座標の設定
	int[] p = new int [wS*hS];
	int yy=0;
	for(int y=0;y<hS;y++){
	    if(yy == hU)
		yy = 0;
	    
	    int xx=0;
	    for(int x=0;x<wS;x++){
		if(xx == wU)
		    xx = 0;
		p[y*wS+x] = pixelsU[yy*wU+xx];
		xx++;
	    }
	    yy++;
	}
	saveImageFile(fileName,wS,hS,p);
    }

    void saveImageFile(String name,int w,int h,int[] p){
	//画素データを画像情報に変換
	Image timg = createImage(new MemoryImageSource(w,h,p,0,w));
	//BufferedImageに Start
	BufferedImage bi = new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB);
	//描画用のGraphicsを取得
	Graphics g = bi.getGraphics();
	//BufferedImageに画像のデータを代入
	// White is the background colour, so transparent unit pixels come out white in the RGB file.
	g.drawImage(timg,0,0,Color.white,this);
	g.dispose();
	//拡張子に応じたファイル書き出し準備
	ImageWriter writer = null;
	Iterator writerList
	    = ImageIO.getImageWritersByFormatName(getSuffix(name));
	// If no writer is registered for the suffix, including the empty suffix, nothing is written.
	if(writerList.hasNext()){
	    writer = (ImageWriter) writerList.next();
	    try(ImageOutputStream output
		    = ImageIO.createImageOutputStream(new File(name))){
		writer.setOutput(output);
		//imfile 書き出し
		writer.write(bi);
	    }catch(IOException ex){
		ex.printStackTrace();
	    }finally{
		writer.dispose();
	    }
	}
    }
    /**
     * Returns the lower-cased text after the last dot, so "a.PNG" gives "png", while ".png" and
     * "a." both give "".
     */
    protected String getSuffix(String name){
	String s = "";
	int i = name.lastIndexOf('.');
	if(i>0 && i<name.length()-1)
	    s = name.substring(i+1).toLowerCase();
	return s;
    }
    
    public void paint(Graphics g){
	g.drawImage(img,0,0,this);	
    }
}
