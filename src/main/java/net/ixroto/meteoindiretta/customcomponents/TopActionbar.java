/*
 * Inflates cc_top_actionbar into this LinearLayout and exposes setters for its left and right
 * image buttons, logo and title, so screens configure the bar without reaching its child views.
 * Both constructors inflate before calling initialize, which looks up the four children.
 */
package net.ixroto.meteoindiretta.customcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.ixroto.meteoindiretta.R;

public class TopActionbar extends LinearLayout {
		
	private ImageView _topLeftBtn;
	private ImageView _topLogo;
	private TextViewPlus _topTitle;
	private ImageView _topRightBtn;
	
	public TopActionbar(Context pContext) {
		super(pContext);
		
		LayoutInflater inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cc_top_actionbar, this);
		
		initialize();
	}
	
	public TopActionbar(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		
		LayoutInflater inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cc_top_actionbar, this);
		
		initialize();
	}
	
	/**
	 * The layout must supply these four ids with matching view types. Otherwise a cast fails here,
	 * or a setter below hits a null field.
	 */
	private void initialize() {
		_topLeftBtn = (ImageView) findViewById(R.id.topLeftBtn);
		_topLogo = (ImageView) findViewById(R.id.topLogo);
		_topTitle = (TextViewPlus) findViewById(R.id.topTitle);
		_topRightBtn = (ImageView) findViewById(R.id.topRightBtn);
	}
	
	public void setLeftBtnImg(int id) {
		_topLeftBtn.setImageResource(id);
	}
	
	public void setRightBtnImg(int id) {
		_topRightBtn.setImageResource(id);
	}
	
	/**
	 * v goes straight to View.setVisibility, so it must be View.VISIBLE, View.INVISIBLE or
	 * View.GONE; the same holds for the other visibility setters.
	 */
	public void setLeftBtnVisibility(int v) {
		_topLeftBtn.setVisibility(v);
	}
	
	public void setRightBtnVisibility(int v) {
		_topRightBtn.setVisibility(v);
	}
	
	public void setTopLeftOnClickListener(View.OnClickListener listener) {
		_topLeftBtn.setOnClickListener(listener);
	}

	public void setTopRightOnClickListener(View.OnClickListener listener) {
		_topRightBtn.setOnClickListener(listener);
	}
	
	public void setTopLogoVisibility(int v) {
		_topLogo.setVisibility(v);
	}
	
	public void setTopLogoImage(int id) {
		_topLogo.setImageResource(id);
	}
	
	public void setTopTitleVisibility(int v) {
		_topTitle.setVisibility(v);
	}
	
	public void setTopTitleText(String text) {
		_topTitle.setText(text);
	}
}
