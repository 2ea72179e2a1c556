package com.alrarix.tools.utils.ui.chart.ChartEngine;

public
class ChartEngineEvent
{
	/**
	 * Each type is a distinct bit, so types can be combined in a mask.
	 */
	public static final int TYPE_PLOT_SELECTION	= 0x01;
	public static final int TYPE_MARKER_INIT	= 0x02;
	public static final int TYPE_MARKER_MODIFY	= 0x04;
	public static final int TYPE_MARKER_DONE	= 0x08;
	public static final int TYPE_FLAG_POLE		= 0x10;
	public static final int TYPE_AREA_SIZE      = 0x20;
	public static final int TYPE_NO_INPUT		= 0x40;

    /** Event type of the event */
    public final int type;

    /** x coordinate of the event. */
    public final int x;

    /** y coordinate of the event. */
    public final int y;

    /** Object associated to the event. */
    public final Object data;


	/**
	 * All fields are final, so an event cannot change after it is built.
	 */
	public ChartEngineEvent( int type , int x , int y , Object data)
    {
        this.type = type;
        this.x = x;
        this.y = y;
        this.data = data;
    }
}
