/*
 * A View that keeps redrawing a map bitmap filled from a native buffer, with an optional MJPEG
 * camera frame drawn over it and a DEMO label in demo mode. Resume starts a loop in which update
 * invalidates the view and reposts itself through the Handler until Stop sets b_is_stopping. Each
 * onDraw calls PapagoJNI.updateMap, copies PapagoJNI.bmp_buffer into bmp and flips it upright.
 * initBitmapBody must run first to create bmp, or onDraw draws nothing. OpenCCTV and CloseCCTV
 * manage the MjpegInputStream, and frames are read inside onDraw: mode 0 reads one frame and mode
 * 1 reads a new one on every draw.
 */
package com.pelnevan.M7;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;

import com.pelnevan.M7.General.Papago;

import java.io.IOException;

public class BitmapView extends View {
	
    private int SCREEN_W = 320;
	private int SCREEN_H = 480;

	private static final int TEXT_SIZE = 24;
	private static final int DELAY_TIME = 0;
	private String m_URL = "http://cif.nfreeway.gov.tw/live-view/mjpg/video.cgi?camera=108";
	private boolean b_is_stopping = true;
	private MjpegInputStream mIn = null;
	long lastTime=0;

    private int nCCTVMode = 1; // 0: One frame 1: stream
    private boolean bCCTVUpdateScreen = true;
    
    private Bitmap m_CctvBmp = null;
    private int m_nCctvPosX = 0;
    private int m_nCctvPosY = 0;
    private int m_nCctvScreenW = 200;
    private int m_nCctvScreenH = 200;

	private final Paint paint = new Paint();
	private final Handler handler = new Handler();
	private final Runnable updateScreen = new Runnable() {
		@Override
		public void run() {
			if (!b_is_stopping)
				update();
		}
	};

	private Bitmap bmp = null;
	Matrix m_matrix = new Matrix();

	public BitmapView(Context context) {
		super(context);
		m_matrix.setScale(1, -1); // change bmp to right side up
		// This first translation uses the display height; initBitmapBody and onDraw replace it
		// with the view height.
		m_matrix.postTranslate(0, Papago.dsp.heightPixels);
		paint.setDither(true);
	}
	
	public void initBitmapBody(int width, int height) {    
        SCREEN_W = width;
        SCREEN_H = height;
        m_matrix.setScale(1, -1); // change bmp to right side up
        m_matrix.postTranslate(0, height);
        // copyPixelsFromBuffer later needs width*height*4 bytes in PapagoJNI.bmp_buffer, e.g.
        // 614400 bytes for 320x480.
        bmp = Bitmap.createBitmap(SCREEN_W, SCREEN_H, Bitmap.Config.ARGB_8888);
    }
	
	public void SetCCTVPos(int pos_x, int pos_y) {
	    m_nCctvPosX = pos_x;
	    m_nCctvPosY = pos_y;
	}
	
	public void SetCCTVScreen(int screen_w, int screen_h) {
        m_nCctvScreenW = screen_w;
        m_nCctvScreenH = screen_h;
    }
	
	public boolean OpenCCTV(String strURI) {
	    // Any previous stream is closed first, so at most one stream is held.
	    CloseCCTV();
	    boolean result = false;
	    // A null URI reuses the last URL, starting from the default m_URL.
	    if (strURI != null)
	        m_URL = strURI;	    
        // On failure mIn stays null, frame updates are switched off and false is returned.
        mIn = MjpegInputStream.read(m_URL);
        if (mIn != null) {	            
            bCCTVUpdateScreen = true;
            result = true;
        }
        else {
            bCCTVUpdateScreen = false;
            result = false;
        }
	    return result;
	}
	
	public void CloseCCTV() {
	    // Close errors are ignored, and mIn is cleared either way.
	    if (mIn != null)
	        try { mIn.close(); } catch (IOException e) {}
	    mIn = null;
	}
	
	public void SetCCTVMode(int mode) {
	    // Any value other than 1 selects single-frame mode 0.
	    if (mode != 1)
	        nCCTVMode = 0;
	    else
	        nCCTVMode = 1;	    
	}

	private void update() {
		invalidate();
		// Reposting after invalidate gives a continuous redraw loop; run checks b_is_stopping, so
		// Stop ends it.
		handler.post(updateScreen); 
		
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (bmp != null) {
			// Native code renders the map into the shared buffer before it is copied.
			PapagoJNI.updateMap();
			bmp.copyPixelsFromBuffer(PapagoJNI.bmp_buffer);

			// This is reset on every draw because the CCTV drawing below overwrites m_matrix with
			// its own scale.
			m_matrix.setScale(1, -1); // change bmp to right side up
			m_matrix.postTranslate(0, SCREEN_H);
			canvas.drawBitmap(bmp, m_matrix, paint);
			
			//draw CCTV			    
            if (mIn != null) {
                // A read error keeps the previous frame; in mode 0 the flag is cleared after one
                // read, so the same frame is redrawn until OpenCCTV sets it again.
                if (bCCTVUpdateScreen) {
                    try 
                    {
                        m_CctvBmp = mIn.readMjpegFrame();            
                    }
                    catch (IOException e)
                    {
                                                
                    }
                    if (nCCTVMode == 0)
                        bCCTVUpdateScreen = false;                    
                }
                
                if (m_CctvBmp != null) {
                    float Sh = 0, Sw = 0, Bh = 0, Bw = 0;                    
                    Bh = m_CctvBmp.getHeight();
                    Bw = m_CctvBmp.getWidth();
                    // The frame is scaled onto the target box, e.g. a 400x300 frame into 200x200
                    // gives Sw 0.5 and Sh about 0.667.
                    Sh = m_nCctvScreenH / Bh;
                    Sw = m_nCctvScreenW / Bw;
                    m_matrix.setScale(Sw, Sh);
                    m_matrix.postTranslate(m_nCctvPosX, m_nCctvPosY);
                    canvas.drawBitmap(m_CctvBmp, m_matrix, paint);  
                }
            }
			//~draw CCTV  
			    
			if(Papago.m_nDemoMode == 1)
			{
				paint.setColor(0xffff0000);
				paint.setTextSize(64);
				canvas.drawText("DEMO", SCREEN_W/2-86, SCREEN_H/2-50, paint);
			}
		}
	}

	public void Stop() {
		// Only the flag is set here; the pending runnable sees it and stops reposting.
		b_is_stopping = true;
	}

	public void Resume() {
		// The guard keeps a second Resume from starting a parallel redraw loop.
		if (b_is_stopping) {
			b_is_stopping = false;
			update();
		}
	}
}
