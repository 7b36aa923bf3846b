/*
 * Captures a finger-drawn signature as a list of touch points and repaints it as dots and
 * connecting lines. Touch events append Vertex entries, and onDraw replays the whole list on every
 * invalidate. isSign turns true once anything is drawn. A static field holds the most recently
 * constructed view.
 */
package com.mirenia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class SignatureView extends View
{
	private static SignatureView instance = null;
	private static Context context;

	private ArrayList<Vertex> arVertex = new ArrayList<SignatureView.Vertex>();
	private boolean isSign = false;
	private Paint mPaint;

	public static synchronized SignatureView getInstance()
	{
		if (instance != null)
		{
			return instance;
		}

		instance = new SignatureView(context);

		return instance;
	}

	public SignatureView(Context context)
	{
		super(context);
		instance = this;
		mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(5.0f);
		mPaint.setAntiAlias(true);
	}

	public void SignViewRemove()
	{
		instance = this;
		mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(5.0f);
		mPaint.setAntiAlias(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// A press starts a new stroke with an unconnected point; each move is joined by a
				// line to the point before it.
				arVertex.add(new Vertex(event.getX(), event.getY(), false));
				break;
			case MotionEvent.ACTION_MOVE:
				arVertex.add(new Vertex(event.getX(), event.getY(), true));
				break;
		}
		invalidate();
		// Returning true claims the gesture, so move events keep arriving after the press.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

        for (int i = 0; i < arVertex.size(); i++)
		{
			if (arVertex.get(i).draw)
			{
				canvas.drawLine(arVertex.get(i - 1).x, arVertex.get(i - 1).y, arVertex.get(i).x, arVertex.get(i).y, mPaint);
				isSign = true;
			}
			else
			{
				canvas.drawPoint(arVertex.get(i).x, arVertex.get(i).y, mPaint);
				isSign = true;
			}
		}
	}

	/**
	 * Passing false clears the signed flag and returns false; passing true only reports the
	 * current state.
	 */
	public boolean getSign(boolean flag)
	{
        if (!flag)
		{
			isSign = flag;
		}
		return isSign;
	}

	public class Vertex
	{
		float x, y;
		boolean draw;

		public Vertex(float x, float y, boolean draw)
		{
			this.x = x;
			this.y = y;
			this.draw = draw;
		}
	}
}
