/*
 * Queues audio items (TTS text, WAV file, WAV buffer or silence) and plays the 16 kHz mono 16-bit
 * PCM the engine makes from them through an AudioTrack, using two threads. play() starts a
 * producer thread that hands each queued item to PlayStreamMgr.process; the engine returns PCM
 * through audioCallbackMethod, which appends chunks to mSampleQ and blocks while the byte backlog
 * would pass MAX_SIZE. The playback thread waits for the first chunk, opens a streaming track and
 * writes chunks until stopped, or until the producer has finished and the queue is empty. When the
 * queue runs dry it sets a marker at the total frame count, and onMarkerReached sets mbPlayFinish
 * so the producer stops waiting for new items. Volatile flags carry pause and stop between
 * threads, stop() joins both threads, and init must succeed before play.
 */
package com.pelnevan.M7;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.AudioTrack.OnPlaybackPositionUpdateListener;
import android.os.Handler;
import android.util.Log;

import com.prilaren.engine.PlayStreamMgr;

import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PlayStreamAudio implements PlayStreamMgr.AudioCallback, OnPlaybackPositionUpdateListener {
	private final static String  LOG_TAG = "PlayStreamAudio";
	/**
	 * Cap, in bytes, on PCM waiting in mSampleQ; audioCallbackMethod sleeps while mBuffSize plus
	 * the incoming size is above it.
	 */
	private final static int MAX_SIZE = 2000000;
	
	public final static int RES_NO_RESULT    = 1 ;
	public final static int RES_CALL_AT_LOCATION   = 2 ;
	public final static int RES_CALL_LOCATIONS     = 3 ;
	public final static int RES_NO_LOCATION        = 4 ;
	public final static int RES_NO_PHONES          = 5 ;
	public final static int RES_HOMONYM            = 6 ;
	public final static int RES_HISTORYCALL        = 7 ;
	public final static int RES_PLAY_MUSIC         = 8 ;
	public final static int RES_PLAY_MUSIC_EMPTY   = 9 ;
	
	private PlayStreamMgr mStreamMgr;
	
	/**
	 * Each Vector is built by addAudioItem: an int[] holding the stream type at index 0, then the
	 * item's data at index 1.
	 */
	private volatile ConcurrentLinkedQueue<Vector<Object> > mItemList;
	private volatile ConcurrentLinkedQueue<byte[]> mSampleQ;
	
	private AudioTrack mAudioTrack = null;
	private Handler mHandler;
	
	private volatile boolean     mbPause;  //暂停标志
	private volatile boolean     mbStop;   //停止标志
	/**
	 * Set by the producer thread as it exits; mbTTSSatrt is set by the first engine callback, and
	 * mbPlayFinish is set by onMarkerReached.
	 */
	private volatile boolean     mbTTSFinish;
	private volatile boolean     mbTTSSatrt;
	private volatile boolean     mbPlayFinish;
	private volatile Thread      mPlayThread = null; //播放线程
	private volatile Thread      mTTSThread = null;
	
	
	private int mPlayResult = RES_NO_RESULT;
	
	/**
	 * Static, so it is shared by every instance; it guards only the updates to mBuffSize.
	 */
	private static Object lock = new Object();
	private int mMinSize = 0;
	/**
	 * Frames handed over since the producer started (two bytes each), used as the notification
	 * marker; mBuffSize counts bytes queued but not yet written.
	 */
	private int mCountFrames = 0;
	private int mSizeCount = 0;
	private int mBuffSize = 0;
	
	//回放线程
	private Runnable mPlaybackRunnable = new Runnable() {
	    public void run() {
			Log.d(LOG_TAG,"PlaybackRunnable entry");
			mMinSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT); 
			//AudioTrack.getMinBufferSize返回的是字节大小
			if(mMinSize == AudioTrack.ERROR_BAD_VALUE || mMinSize == AudioTrack.ERROR) {
				// Setting mbStop also makes the producer and the callback wind down, and clearing
				// mPlayThread lets a later play() start again.
				mbPause = true;
				mbStop = true;
				mbTTSSatrt = false;
				mbTTSFinish = false;
				mPlayThread = null;
				return;
			}
			
			Log.d(LOG_TAG, String.format("mMinSize = %d", mMinSize));
			// Ten times the platform minimum, so a minimum of 1280 bytes gives a 12800-byte track
			// buffer.
			mMinSize = mMinSize*10;
			Log.d(LOG_TAG, "playback thread into");
			if (mAudioTrack != null) {
				mAudioTrack.release();
			}
			
			// Sleeps in 20 ms steps until the first callback has queued data, or leaves early once
			// the producer has finished even with nothing queued.
			while(!mbTTSSatrt || (mSampleQ.size() == 0 )) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Log.e(LOG_TAG, "InterruptedException e");
					e.printStackTrace();
				}	
				
				if(mbTTSFinish) {
					Log.d(LOG_TAG, "mbTTSFinish = true");
					break;
				} else if(!mbTTSSatrt){
					Log.d(LOG_TAG, "mbTTSSatrt != true mSampleQ.size() = " + mSampleQ.size());
				}
			}	
			
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					 AudioFormat.ENCODING_PCM_16BIT, mMinSize, AudioTrack.MODE_STREAM);
			
		   if(mAudioTrack != null) {
		   		mAudioTrack.setPlaybackPositionUpdateListener(PlayStreamAudio.this);

		   	   // The busy wait ends on mbStop; a track that is still not initialized is neither
		   	   // played nor stopped, only released.
		   	   while(mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED ) {
		   		   try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						Log.e(LOG_TAG, "InterruptedException ");
					}
		   		   
		   		   if(mbStop)
		   			   break;
		   		   
		   		   Log.d(LOG_TAG, "waiting for AudioTrack state ready!" );
		   	   }
		   	   
		   	   if(mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED)
		   		   mAudioTrack.play();
		   	   
		   	   Log.d(LOG_TAG, "TTS play start");
		   	   
			   // Each pass writes one chunk or, when the queue is empty, re-arms the marker and
			   // sleeps 400 ms; in stream mode write waits until the track has room.
			   while(!mbStop) {
			      byte[] byABuff = mSampleQ.poll();
			      if(byABuff == null) {
			    	  Log.d(LOG_TAG, "byABuff == null");
			    	  Log.d(LOG_TAG, "mSampleQ.size() = " + mSampleQ.size());
			    	  // Every chunk so far is written: onMarkerReached comes once all of them have played.
			    	  mAudioTrack.setNotificationMarkerPosition(mCountFrames);
			    	  try {
						Thread.sleep(400);
					} catch (InterruptedException e) {
	    				Log.e(LOG_TAG, "InterruptedException e");
						e.printStackTrace();
					}
			      } else {
			    	  Log.d(LOG_TAG, "mAudioTrack.write");
			    	  synchronized(lock) {
			    		  // The backlog shrinks before the write, so a callback waiting on
			    		  // MAX_SIZE can continue while this write is still blocked.
			    		  mBuffSize = mBuffSize - byABuff.length;
				      }
				      
			    	  mAudioTrack.write(byABuff, 0, byABuff.length);
			      }
			      
				   // Pausing stops the track and polls every 200 ms; the track resumes only if
				   // pause was cleared without a stop.
				   if(mbPause) {
					   Log.d(LOG_TAG, "TTS pause");
					   mAudioTrack.pause();
					   while(mbPause) {
						   try {
							   Thread.sleep(200);
						   } catch (InterruptedException e) {
							   Log.e(LOG_TAG, "InterruptedException e");
							   e.printStackTrace();
						   }
						   if(mbStop) {
							   Log.d(LOG_TAG, "TTS Stop");
	    					   break;
	    				   }
	    			   }
	    			   
	    			   if(!mbPause && !mbStop) {
	    				   Log.d(LOG_TAG, "TTS play");
	    				   mAudioTrack.play();
	    			   }
				   }
				   
				   // Normal end: the producer is done and every queued chunk has been written.
				   if(mbTTSFinish && mSampleQ.size() == 0) {
					   break;
				   }
			   }
		   
			   // A stop throws away the unplayed chunks, while a normal finish flushes the track
			   // before releasing it.
			   if (mbStop) {
				   if(mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED)
					   mAudioTrack.stop();
				   mAudioTrack.release();
				   mAudioTrack = null;
				   mSampleQ.clear();
				   Log.d(LOG_TAG, "TTS play stop");
			   } else {
				   mAudioTrack.flush();
				   mAudioTrack.release();
				   mAudioTrack = null;
				   Log.d(LOG_TAG, "TTS play finish");
			   }
			   
			   Log.d(LOG_TAG, "playback thread leave");
		   }
		   else{
			   Log.i(LOG_TAG, "fail to create AudioTrack object.");
		   }	   
		   
		   // Cleared on every exit path after the flags were reset, so play() no longer sees this
		   // thread as running.
		   mPlayThread = null;
		} 
   };
   	
   	private Runnable mTTSRunnable = new Runnable() {
	    public void run() {
	    	
	    	// Reset each run, so the marker counts only this run's frames.
	    	mCountFrames = 0;
	    	mSizeCount = 0;
	    	mBuffSize = 0;
	    	Log.d(LOG_TAG, "TTS thread Step.0");
	    	Vector<Object> Item = mItemList.poll();
	    	Log.d(LOG_TAG, "TTS thread Step.1");
	    	while(Item != null) {
	    		// The item becomes an Object[] of {int[] type, data}; the engine sends the
	    		// resulting PCM through audioCallbackMethod.
	    		mStreamMgr.process(Item.toArray());
	    		Log.d(LOG_TAG, "TTS thread Step.2");
	    		if (mbStop) 
	    			break;
	    		else {
	    			Item = mItemList.poll();
	    		}
	    		
	    		// Polls every 100 ms for items added during playback, giving up on stop or once
	    		// onMarkerReached reports that all audio has played.
	    		while (Item == null) {
	    			try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	    			
	    			if (mbStop || mbPlayFinish) {
	    				break;
	    			}
	    			
	    			Item = mItemList.poll();
	    		}
	    	}
	    	
	    	if (mbStop) {
	    		mItemList.clear();
	    	}
	    	
	    	Log.d(LOG_TAG, "TTS thread leave.");
			// Lets the playback thread leave its loop once the sample queue is empty.
			mbTTSFinish = true;
			mTTSThread = null;
		} 
	};
	
	
	public PlayStreamAudio(Handler hander) {
		mHandler = hander;
		mItemList = new ConcurrentLinkedQueue<Vector<Object> >();
		mSampleQ = new ConcurrentLinkedQueue<byte[]>();
	}
	
	//初始化
	public boolean init(String sLibPath, String sDataPath) {
		// The engine is given this object as its audio callback.
		mStreamMgr = new PlayStreamMgr(this);
		if (!mStreamMgr.init(sLibPath, sDataPath)) {
			Log.d(LOG_TAG, "PlayStreamMgr init fail!");
			return false;
		}
		
		mMinSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		mMinSize = mMinSize * 10;
		Log.i(LOG_TAG, String.format("AudioTrack min size = %d.", mMinSize));
		
		return true;
	}
	
	//释放资源
	public void release() {
		// Threads are stopped and joined before the engine is released, so none of them is still
		// calling it.
		stop();
		mStreamMgr.release();
	}
	
	//清除所有播放项
	public void clearItems() {
		mItemList.clear();
	}
	
	//添加一个TTS语音项
	public void addTTSAudioItem(String msg, int nFGShort) 
	{
		int nLanguageID = 0;
		StringBuffer sbTTS = new StringBuffer();
		// Two prefix letters come before the text: with nLanguageID 0 and nFGShort 1, "hi" becomes
		// "ABhi".
		sbTTS.append((char)('A'+nLanguageID));
		sbTTS.append((char)('A'+nFGShort));
		sbTTS.append(msg);
		String newMsg = sbTTS.toString();
		addAudioItem(PlayStreamMgr.STREAM_AUDIO_TYPE_TTS, newMsg);
	}
	
	//添加一个WAV文件播放项
	public void addWaveFileAudioItem(String sFile) {
        addAudioItem(PlayStreamMgr.STREAM_AUDIO_TYPE_FILE, sFile);
	}
	
	//添加一个WAV缓冲区播放项
	public void addWaveBufferAudioItem(short[] sampleBuf, boolean bIs16K) {
		if(sampleBuf.length>0) {
			// The first sample is overwritten with a rate flag, 0 for 16 kHz and 1 otherwise; an
			// empty buffer is dropped.
			sampleBuf[0] = (short) (bIs16K?0:1);
			addAudioItem(PlayStreamMgr.STREAM_AUDIO_TYPE_BUFFER, sampleBuf);
		}
	}
	
	//添加一个播放静音项
	public void addSilenceAudioItem(int iLen) {
		int[] info = {iLen};
		addAudioItem(PlayStreamMgr.STREAM_AUDIO_TYPE_SIL, info);
	}
	
	//添加播放项
	private void addAudioItem(int nDVCode, Object data) {
		Vector<Object> item = new Vector<Object>();
		int []nTypeArray = {nDVCode};
		item.add(nTypeArray);
		item.add(data);
		mItemList.add(item);
		Log.d(LOG_TAG, "mItemList = " + mItemList.size());
	}
	
	//开始播放
	public void play() {

		// Refused while a thread from an earlier run still runs, or when there is nothing to play.
		if((mTTSThread != null) || (mPlayThread != null)){
			Log.d(LOG_TAG, "Threads are runing.");
			return;
		}
		
		if(mItemList.isEmpty()){
			Log.d(LOG_TAG, "Item list is empty.");
	        return;
		}
		
		// Flags are reset before either thread starts, so neither sees state left from the last
		// run.
		mbPause = false;
		mbStop = false;
		mbTTSSatrt = false;
		mbTTSFinish = false;
		mbPlayFinish = false;
		Log.d(LOG_TAG, "Create play thread.");
		mPlayThread = new Thread(mPlaybackRunnable);
		mTTSThread = new Thread(mTTSRunnable);
		mTTSThread.start();
		mPlayThread.start();
	}
	
	//停止播放
	public void stop()
	{
		// Halts the threads whether or not the engine has called back yet.
		if (mbStop) return;
		  // Once set, every loop in both threads and the callback can exit, and the joins then
		  // wait for them.
		  mbStop = true;
		  Log.d(LOG_TAG, "Call Stop.");
		  try {
			// Each thread nulls its own field when it ends, so the field is read once.
			Thread ttsThread = mTTSThread;
			if(ttsThread != null)
			  {
				// The producer is joined first; it exits once the current process call returns.
				ttsThread.join();
				mTTSThread = null;
			  }
			  
			  Thread playThread = mPlayThread;
			  if(playThread != null)
			  {
				  playThread.join();
				  mPlayThread = null;
			  }
		} catch (InterruptedException e) {
			Log.e(LOG_TAG, "Stop fail.", e);
			e.printStackTrace();
		}
	}
	
	//获取上次播放结果
	public int getPlayResult() 
	{ 
		return mPlayResult; 
	}
	
	
	/**
	 * Called by the engine with PCM. It sets mbTTSSatrt to release the playback thread, sleeps in
	 * 100 ms steps while the backlog would pass MAX_SIZE, then queues the chunk; if a stop comes
	 * in, it asks the engine to stop and drops the chunk.
	 */
	@Override
	public int audioCallbackMethod(int userData, byte[] wavBuf, int size) {
		
		Log.d(LOG_TAG, "audioCallbackMethod Step.0");
		
		if(!mbTTSSatrt)	{
			mbTTSSatrt = true;
		}
		
		if (!mbStop) {
			Log.d(LOG_TAG, "audioCallbackMethod Step.1");
			
			while(true) {
				if (mBuffSize + size <= MAX_SIZE) { 
					break;
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				Log.d(LOG_TAG, "mBuffSize = " + mBuffSize + ", mSampleQ.size = " + mSampleQ.size());
				
				if(mbStop)
				{
					mStreamMgr.stop();
					return 0;
				}
			}
			
			Log.d(LOG_TAG, "mBuffSize = " + mBuffSize + ", mSampleQ.size = " + mSampleQ.size());
			mSampleQ.add(wavBuf);
			// Two bytes per frame: a 3200-byte chunk adds 1600 frames, or 0.1 s at 16 kHz.
			mCountFrames += size >> 1;
			mSizeCount += wavBuf.length;
			synchronized(lock) {
				mBuffSize = mBuffSize + wavBuf.length;
	        }
			Log.d(LOG_TAG, "audioCallbackMethod Step.2");
			return 0;
		}
		
		// After a stop, every further callback drops its chunk and asks the engine to stop again.
		mStreamMgr.stop();
		return  0;
	}
	
	/**
	 * Fires once the track has played mCountFrames frames, meaning every written chunk was heard;
	 * the flag ends the producer's idle wait, and a failure to stop the track is only logged.
	 */
	@Override
	public void onMarkerReached(AudioTrack track) {
		Log.i(LOG_TAG,"onMarkerReached()");
		mbPlayFinish = true;
		
		try {
			track.stop();
		} catch (Exception ex) {
			Log.e(LOG_TAG, "onMarkerReached exception.", ex);
			ex.printStackTrace();
		}
	}

	@Override
	public void onPeriodicNotification(AudioTrack arg0) {

	}
}
