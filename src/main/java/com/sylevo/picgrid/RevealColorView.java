package com.sylevo.picgrid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Hosts a hidden oval-shaped child view sized to a quarter of this view's diagonal.
 */
@SuppressLint("NewApi")
public class RevealColorView extends ViewGroup {
    private ShapeDrawable circleDrawable;
    private View revealView;
    public RevealColorView ( Context context ) {
        this( context, null );
    }
    public RevealColorView ( Context context, AttributeSet attrs ) {
        this( context, attrs, 0 );
    }
	public RevealColorView ( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        // The child exists only outside the layout editor. In edit mode revealView stays null.
        if (!isInEditMode()) {
            revealView = new View( context );
            addView( revealView );
            circleDrawable = new ShapeDrawable( new OvalShape() );
            ViewUtils.setBackground(revealView, circleDrawable);
            revealView.setVisibility( View.INVISIBLE );
        }
    }
    @Override
    protected void onLayout ( boolean changed, int left, int top, int right, int bottom ) {
        // The child is placed at this view's own top-left corner (child coordinates are relative
        // to this view) and keeps its own measured size, not this view's bounds. The layout
        // editor has no child to place.
        if (revealView == null) return;
        revealView.layout( 0, 0, revealView.getMeasuredWidth(), revealView.getMeasuredHeight() );
    }
    @Override
    protected void onMeasure ( int widthMeasureSpec, int heightMeasureSpec ) {
        int w = MeasureSpec.getSize( widthMeasureSpec );
        int h = MeasureSpec.getSize( heightMeasureSpec );
        // This view always takes the full spec sizes, whatever the measure mode.
        setMeasuredDimension( w, h );
        if (revealView == null) return;
        // a quarter of the diagonal
        int size = (int) ( (float) Math.sqrt( w * w + h * h ) * 2.0F / 8.0F );
        int sizeSpec = MeasureSpec.makeMeasureSpec( size, MeasureSpec.EXACTLY );
        revealView.measure( sizeSpec, sizeSpec );
    }
}
