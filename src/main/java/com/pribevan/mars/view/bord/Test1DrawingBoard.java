/*
 * Drives a scripted sequence of bitmap operations on a drawing board, one step per incoming
 * message. The constructor puts a handler in slot MESSAGE_DRAW_IMG of _msgProcessers. That handler
 * reads the message's first data string as a step number from "0" to "7". Each step adds, inserts
 * or reorders bitmaps, or adds another board to the top surface. Later steps reuse handles saved
 * by earlier ones; for example, step "3" moves the bitmap saved by step "2" after the one saved by
 * step "1".
 */
package com.pribevan.mars.view.bord;

import com.pribevan.mars.core.view.DrawingBordBase;
import com.pribevan.mars.core.view.MsgBody;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;

public class Test1DrawingBoard extends DrawingBordBase
{
	/**
	 * These message ids double as indexes into _msgProcessers, so
	 * MESSAGE_OPEN_ADD_BOARD_TO_SURFACE is slot 1.
	 */
	public final static int MESSAGE_DRAW_IMG = 0;
	public final static int MESSAGE_OPEN_ADD_BOARD_TO_SURFACE = MESSAGE_DRAW_IMG + 1;
	/**
	 * Handles returned by the add calls, kept so later steps can place bitmaps relative to earlier
	 * ones; each stays 0 until its step has run.
	 */
	private int ball1Handler = 0;
	private int ball2Handler = 0;
	private int ball3Handler = 0;
	private int ball4Handler = 0;
	private int ball5Handler = 0;
	public Test1DrawingBoard()
	{
		MessageProcesser onclick = new MessageProcesser()
		{
			@Override
			public void DoProcess(MsgBody msg)
			{
				// A value outside "0" to "7" matches no branch and does nothing.
				if(msg.GetData(0).equals("0"))
				{
					ball1Handler = AddBitmap("ball1", 500, 500);
				}
				else if(msg.GetData(0).equals("1"))
				{
					ball2Handler = AddBitmapAfter("ball2", ball1Handler, 700, 500);
				}
				else if(msg.GetData(0).equals("2"))
				{
					ball3Handler = AddBitmapBefor("square1", ball2Handler, 800, 300);
				}
				else if(msg.GetData(0).equals("3"))
				{
					MoveBitmapAfter(ball3Handler, ball2Handler);
				}
				else if(msg.GetData(0).equals("4"))
				{
					MoveBitmapBefor(ball3Handler, ball1Handler);
				}
				else if(msg.GetData(0).equals("5"))
				{
					ball4Handler = AddBitmapBefor("square2", ball3Handler, 500, 600);
				}
				else if(msg.GetData(0).equals("6"))
				{
					ball5Handler = AddBitmapBefor("ball1", ball4Handler, 300, 900);
				}
				else if(msg.GetData(0).equals("7"))
				{
					ViewMgr.Instance().AddBordToSurface(ViewDefine.BORD_ID_TEST_2, ViewDefine.SURFACE_ID_TOP);
				}
			}
		};
		_msgProcessers[MESSAGE_DRAW_IMG] = onclick;
		// This field is set by its initializer before the constructor body runs, so it is already
		// non-null when stored here.
		_msgProcessers[MESSAGE_OPEN_ADD_BOARD_TO_SURFACE] = _msgProcesser_AddBoradToSurface;
	}
	DrawingBordBase.MessageProcesser _msgProcesser_AddBoradToSurface = new DrawingBordBase.MessageProcesser()
	{
		@Override
		public void DoProcess(MsgBody msg)
		{
			
		}
	};
	
	@Override
	protected void doUpdate()
	{	
	}
}
