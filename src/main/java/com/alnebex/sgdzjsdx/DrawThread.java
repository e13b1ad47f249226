/*
 * Runs the SurfaceView render loop. While isViewOn holds, it spaces frames at least sleepTime (50
 * ms) apart, locks the holder's canvas, clears it to black, increments GMIDlet.gameIndex and has
 * GCanvas paint while holding a lock on the holder.
 */
package com.alnebex.sgdzjsdx;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

public class DrawThread extends Thread
{
	//父画布
	GCanvas father;
	SurfaceHolder surfaceHolder;
	boolean flag;

	int sleepTime = 50;

	long lastTime, curTime, elapsed;
	long delay, lastDelay;
	boolean isViewOn;

	public DrawThread( GCanvas father,SurfaceHolder surfaceHolder )
	{
		this.father = father;
		this.surfaceHolder = surfaceHolder;
		flag = true;
	}

	@Override
	public void run()
	{

		//定义一个Canvas变量
		Canvas canvas = null;
		// isViewOn must be true before start, or the loop ends at once.
		while ( isViewOn )
		{
			try
			{
				curTime = System.currentTimeMillis();

				// elapsed holds ms since the last frame; at 30 ms it sleeps 20 and moves lastTime to
				// the wake time.
				elapsed = curTime - lastTime;

				lastTime = curTime;
				if ( elapsed < sleepTime )
				{
					Thread.sleep( sleepTime - elapsed );
					lastTime += sleepTime - elapsed;
				}

				// 记录上一次游戏刷新的时间
				lastDelay = delay;
				// 记录当前游戏刷新的时间
				delay = lastTime;

				//获得Canvas对象
				canvas = surfaceHolder.lockCanvas();
				//SurfaceView背景颜色
				canvas.drawColor( Color.BLACK );
				GMIDlet.gameIndex++;

				synchronized (surfaceHolder)
				{
					father.paint( canvas );
				}

			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			finally
			{
				// Posting in finally releases the canvas even when paint throws.
				if ( canvas != null )
				{
					surfaceHolder.unlockCanvasAndPost( canvas );
				}
			}

		}
	}

}
