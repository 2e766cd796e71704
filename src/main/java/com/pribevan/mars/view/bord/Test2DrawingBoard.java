package com.pribevan.mars.view.bord;

import com.pribevan.mars.core.view.DrawingBordBase;

/**
 * Second demo board (BORD_ID_TEST_2), which Test1DrawingBoard puts on the top surface. It shows
 * square2 with ball2 drawn over it.
 */
public class Test2DrawingBoard extends DrawingBordBase
{
	public Test2DrawingBoard()
	{
		int square = AddBitmap("square2", 100, 100);
		AddBitmapAfter("ball2", square, 130, 130);
	}

	@Override
	protected void doUpdate()
	{
	}
}
