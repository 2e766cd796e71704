package com.pribevan.mars.core.view;

/**
 * Base of the game side's ViewDefine, which holds the frame, board and surface ids and the layout
 * names. The framework itself defines none.
 */
public class ViewDefineBase
{
}
