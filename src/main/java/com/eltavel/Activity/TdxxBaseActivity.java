/*
 * Abstract base for the app's HTTP-backed activities. It holds a lazily created ImageLoader with
 * this activity as the placeholder provider, and a double-press exit that must be repeated within
 * delayMeillis. It also shows a single progress dialog, which uses the parent activity when hosted
 * in a group. Subclasses get no-op onClick and onAfterLoad hooks to override.
 */
package com.eltavel.Activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordaren.util.AsyncImageLoader;
import com.nordaren.util.HttpActivity;
import com.nordaren.util.ImageLoader;

public abstract class TdxxBaseActivity extends HttpActivity implements View.OnClickListener,ImageLoader.IGetImage{
	private int tdxx_fling_width;
	private int tdxx_fling_height;
	
	public static int flag=0;

		public void onAfterLoad(ImageView imgView) {
			
		}
	
	 
	/**
	 * Only forwards when hosted inside an activity group; the parent must be a JsxfActivityGroup
	 * or the cast throws ClassCastException.
	 */
	public void addIgnoredView(View v){
		if(getParent()!=null){
			((JsxfActivityGroup)getParent()).addIgnoredView(v);
		}
	}
   /**
    * The loader is fetched on first use and given this activity for default images; each call then
    * just queues the URL for that ImageView.
    */
   protected  void setHttpImageBit(String url,ImageView iv){
	   if(bitLoader==null){
		   bitLoader = ImageLoader.getInstance(this);
		   bitLoader.setGetDefaultImage(this);
	   }
	   bitLoader.addTask(url, iv);
   }	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fling dimensions are read before super.onCreate runs, so they are set before any
		// setup the superclass does there.
		baseInit();
		super.onCreate(savedInstanceState);
	}
	
	private void baseInit(){
		tdxx_fling_width = getResources().getDimensionPixelSize(R.dimen.tdxx_fling_width);
		tdxx_fling_height = getResources().getDimensionPixelSize(R.dimen.tdxx_fling_height);
	}

	@Override
	protected void clearTask() {
		if(TEST)System.out.println("clear task...");
		 AsyncImageLoader.clearTask();
	}

	protected ImageLoader bitLoader;

	public void onClick(View v){}
	
/**
 * Returns an empty string for any arguments.
 */
public String getImage(int s, int t){
			
		return "";
	}
	
protected int backTimes=0;
protected int delayMeillis = 5000;
private Handler handler = new Handler();
@Override
public void onBack(int resid) {
	backTimes++;
	handler.removeCallbacks(resetBackTimes);
	if(backTimes==2){
		backTimes=0;
		finish();
	}else{
		toast( resid );
		handler.postDelayed(resetBackTimes, delayMeillis);
	}
}

private Runnable resetBackTimes = new Runnable() {
	
	@Override
	public void run() {
		backTimes = 0;
	}

	
};

  private  Dialog dialog;
  
  protected void showProgress(){
  	  if(dialog==null){
  	  	// When hosted in a group, the dialog is built on the parent activity instead of this
  	  	// child.
  	  	dialog=new Dialog(getParent()!=null?getParent():this,R.style.dialog_mine);
  		dialog.setContentView(R.layout.dialog_progress);
  		dialog.setCancelable(false);
  	  }
  	  if(!dialog.isShowing()){
  	  	dialog.show();
  	  }
  }

  
  /**
   * The cast is unchecked, so a wrong target type fails with ClassCastException at the caller's
   * assignment, not here.
   */
  public <T extends View> T getView(int res){
	  return (T)findViewById(res);
  }
  
  public <T extends View> T getView(View parent,int res){
	  return (T)parent.findViewById(res);
  }
    
    protected void dismissDialog(){
    	  if(dialog!=null && dialog.isShowing()){
    	  	dialog.dismiss();
    	  }
    }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if(TEST)System.out.println("ontouch....");
    	return super.onTouchEvent(event);
    }
	
	 /** 设置当前View状态 及其所有子View*/  
	  private static void setViewSelected(View view,boolean selected){
		  // Marks the view, then recurses depth-first through every child of a ViewGroup; null is
		  // ignored.
		  if(view==null)return;
		  view.setSelected(selected);
		  if(view instanceof ViewGroup){
			  ViewGroup parent = (ViewGroup)view;
			  int len = parent.getChildCount();
			  for(int i=0;i<len;i++){
				  setViewSelected(parent.getChildAt(i),selected);
			  }
		  }
	  }

	@Override
	public int getDefaultImage(int t) {
		return R.drawable.translation;	
	}
   


}
