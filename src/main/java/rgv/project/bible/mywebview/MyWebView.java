/*
 * Shows a page in a WebView, keeps a list of verse element ids the user selected, and exchanges
 * calls with the page's JavaScript both ways. The page calls in through the "reader" interface off
 * the UI thread, so those methods post work to the view; Java calls page functions with
 * "javascript:" URLs. Single taps go to the page as density-independent coordinates, horizontal
 * flings become swipe callbacks, and a counter in the WebViewClient reports when loading settles.
 * Listeners set through the setters receive selection changes, verse text, image clicks, comment
 * links and page loads.
 */
package rgv.project.bible.mywebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

import rgv.project.bible.BookLoadHelper;
import rgv.project.bible.MainActivity;
import rgv.project.bible.MessageHelper;
import rgv.project.bible.R;

public class MyWebView extends WebView implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener  {

	private OnSwipeListener onSwipeListener;

	private int scrollPos=0;

	/**
	 * Ids of selected verses, "verse_" plus a number, in the order picked; several methods parse
	 * the number from the seventh character on.
	 */
	public ArrayList<String> selectedVerses = new ArrayList<String>();

	private boolean selmode;

	private SelectVerseListener selectVerseListener;

	/**
	 * Collects text returned by the page for getSelectedVerseText until the last selected verse
	 * answers.
	 */
	private String VersesText="";

	private GetVerseTextListener getVerseTextListener;

	private ImgClickListener onImgClickListener;

	private PageLoadedListener pageLoadedListener;

	public static int TEXTMODE_COPY = 1;

	public static int TEXTMODE_SHARE = 2;

	private int textVerseMode=TEXTMODE_COPY;

	private String currentVerse="";

	private OnCommentClick onCommentClick;

	Handler h = new Handler();

	final Runnable finishLoad = new Runnable(){                
		public void run() {
			if(pageLoadedListener!=null) pageLoadedListener.pageLoaded(); 
		} 
	};
	
	private GestureDetector mGestureScanner;
	
	private float swipeDistance;

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Включаем поддержку JavaScript
		JavaScriptInterface fjsi = new JavaScriptInterface();
		// The page reaches the annotated methods of JavaScriptInterface under the name reader.
		addJavascriptInterface(fjsi, "reader");
		//включим JS
		WebSettings mWebSettings = this.getSettings();	            
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setNeedInitialFocus(false);
		mWebSettings.setBuiltInZoomControls(false);	
		mWebSettings.setSupportZoom(false);
		setVerticalScrollbarOverlay(true);

		//Вызов страницы в самом веб-контейнере
		this.setWebViewClient(new WebViewClient(){
			// Counts page loads so that finishLoad is posted once, 80 ms after the last matching
			// onPageFinished.
			private int running = 0;

			// Every link navigation is cancelled, so it starts no page load and is not counted.
			// "comm:" links carry the comment number after five characters, e.g. "comm:12" gives
			// 12.
			public boolean shouldOverrideUrlLoading(WebView view, String url){            
				if(url.contains("comm:")) {
					if(onCommentClick!=null) {
						int c = Integer.valueOf(url.substring(5));
						onCommentClick.onComment(c);
					}
				}
				return true;
			}
			// Using max instead of incrementing means repeated starts still need just one finish
			// to reach zero.
			public void onPageStarted(WebView view, String url, Bitmap favicon) {            	
				running = Math.max(running, 1);
			}           
			public void onPageFinished(WebView view, String url)  {                
				super.onPageFinished(view, url);                
				// A start sets running to 1 and its finish drops it to 0 and posts finishLoad; a
				// further finish with no start makes it negative and posts nothing.
				if(--running == 0) {                   
					h.postDelayed(finishLoad, 80);                
				}           
			}
		});

		this.setWebChromeClient(new WebChromeClient(){
			// Confirming and returning true lets the script's alert return at once without any
			// dialog.
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				if (result != null) {
					result.confirm();
				}
				return true;
			}
			public void onSelectionStart(WebView v) {
				selmode = true;
			}
			public void onSelectionDone(WebView v) {
				selmode = false;
			}      
		});

		mGestureScanner = new GestureDetector(context,this);
		mGestureScanner.setIsLongpressEnabled(true);
		mGestureScanner.setOnDoubleTapListener(this);
		this.swipeDistance = context.getResources().getDimension(R.dimen.swipeDistance);
		setVerticalScrollbarOverlay(true);
	}

	public void setScroll(int scrollPos) {
		this.scrollPos = scrollPos;		
		// The runnable reads the field when it runs, so two calls within 30 ms both scroll to the
		// last position.
		h.postDelayed(new Runnable(){
			public void run(){
				setScrollY(MyWebView.this.scrollPos);
			}
		}, 30);
	}

	public void noteVerse(final int noteverse) {
		// Calls the page's noteVerse with id "verse_" plus the number 20 ms later on the UI
		// thread; delNote does the same with deleVerse.
		postDelayed( new Runnable() {     
			public void run() {
				loadUrl("javascript: noteVerse('verse_"+noteverse+"');");
			}
		}, 20);
	}
	public void setGetVerseTextListener(GetVerseTextListener getVerseTextListener){
		this.getVerseTextListener=getVerseTextListener;
	}
	public void delNote(final int noteverse) {
		postDelayed( new Runnable() {     
			public void run() {		
				loadUrl("javascript: deleVerse('verse_"+noteverse+"');");
			}
		}, 20);
	}

	public void markVerse(String color, int markIndex){
		if( markIndex < 0 || markIndex >= selectedVerses.size()) 
			return;
		loadUrl("javascript: markVerse('"+selectedVerses.get(markIndex)+"','"+color+"');");
	}

	public void findtext(String ftext){
		this.findAllAsync(ftext); 
	}

	/**
	 * Returns 0 with nothing selected, else the smallest number: verse_12 and verse_5 give 5.
	 */
	public int getMinSelVerse(){
		if(selectedVerses.size() == 0) 
			return 0;
		if(selectedVerses.size() == 1) 
			return Integer.parseInt(selectedVerses.get(0).substring(6));
		int minverse = Integer.parseInt(selectedVerses.get(0).substring(6));
		for(int i=1; i < selectedVerses.size(); i++){
			if( Integer.parseInt(selectedVerses.get(i).substring(6)) < minverse)
				minverse = Integer.parseInt(selectedVerses.get(i).substring(6));
		}
		return minverse;
	}



	public interface OnCommentClick {
		public void onComment(int number);
	}


	public interface OnSwipeListener {
		public void onSwipe(boolean isleftSwipe);
	}

	public interface PageLoadedListener {
		public void pageLoaded();
	}

	public interface SelectVerseListener {
		public void selectVerse(boolean selmode);
	}

	public interface GetVerseTextListener {
		public void getVerseText(String Text, int textMode);
	}

	public interface ImgClickListener{
		public void imgClick(int verse, int selectedVerse);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}	
	
	@Override
	public boolean onSingleTapUp(MotionEvent event) {                  
		int X = (int)event.getX(); 
		int Y = (int)event.getY();        
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();    
		float density = metrics.density;    
		// Dividing by density turns screen pixels into density-independent ones: a tap at x 300
		// with density 2.0 sends 150.
		loadUrl("javascript:handleClick("+(int)(X/density)+", "+(int)(Y/density)+");");
		return false;
	} 
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {		
	}	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector sees every event first; super still handles it unless the detector
		// reports it handled.
		return mGestureScanner.onTouchEvent(event) || (event!=null && super.onTouchEvent(event));
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (onSwipeListener == null) return false;

		float tickDeltaX = e1.getRawX() - e2.getRawX();
		float tickDeltaY = e1.getRawY() - e2.getRawY();

		// Start minus end, so positive means the finger moved left or up; flings with vertical
		// travel over swipeDistance either way are ignored.
		if(tickDeltaY >= 0 && tickDeltaY>swipeDistance || tickDeltaY < 0 && -tickDeltaY>swipeDistance)
			return false;

		// Leftward travel beyond swipeDistance gives onSwipe(false), rightward gives
		// onSwipe(true); the fling is never reported as consumed.
		if (tickDeltaX > swipeDistance) {
			onSwipeListener.onSwipe(false);
		} else if (tickDeltaX < -swipeDistance) {
			onSwipeListener.onSwipe(true);
		}
		return false;
	}

	final class JavaScriptInterface {
		/**
		 * Clears any selection left from an earlier page through a posted call as soon as the
		 * interface is built.
		 */
		public JavaScriptInterface() {
			clearAll();
		}
		@JavascriptInterface
		public void clearAll() {
			post(new Runnable(){
				public void run(){
					clearSelections();
				}
			});
		}
		@JavascriptInterface
		public void onClickVerse(final String v, String text){		
			// Ids lacking "verse" are rejected with a message, so the list holds only verse ids.
			if(!v.contains("verse")) {
				MessageHelper.ShowMsg(getContext(), "ERROR: id is not contain 'verse'");
				return;
			}
			currentVerse = v;
			// Clicking toggles: the first pick is stored at once and tells the listener selection
			// began; another new id is stored by the posted runnable with its highlight; an id
			// already present is deselected.
			if(selectedVerses.size()==0){
				selectedVerses.add(v);
				post(new Runnable(){
					public void run(){
						loadUrl("javascript:selectVerse('"+v+"');");
						if(selectVerseListener!=null) selectVerseListener.selectVerse(true);
					}
				});
			}else{
				int index=-1;
				for(int i=0; i<selectedVerses.size(); i++) {
					if(selectedVerses.get(i).equals(v)){
						index=i;
						break;
					}
				}
				if(index<0){
					post(new Runnable(){
						public void run(){
							loadUrl("javascript: selectVerse('"+v+"');");
							selectedVerses.add(v);
						}
					});
				}else{
					deselectVerse(index);
				}
			}
		}
		@JavascriptInterface
		public void onGetVerseText(String text, int num){
			// Empty text is dropped; num is the verse's index sent by getSelectedVerseText, and
			// each piece after index 0 starts on a new line.
			if(text!=null && text.length()>0 && getVerseTextListener!=null) {
				VersesText+=(num!=0 ? "\n"+text : text);
				// With three selected verses the listener gets the joined text when index 2
				// arrives, in the mode stored by getSelectedVerseText.
				if(num==selectedVerses.size()-1){
					final String versesText=VersesText;
					post(new Runnable(){
						public void run(){
							getVerseTextListener.getVerseText(versesText, textVerseMode);
						}
					});
				}
			}
		}
		@JavascriptInterface
		public void onShowElement(String text){
			MessageHelper.ShowMsg(getContext(), text);
		}
		@JavascriptInterface
		public void onClickImg(String id, String src){
			if(onImgClickListener==null) return;
			final int v = Integer.parseInt(id.substring(4));
			post(new Runnable(){
				public void run(){
					int index=-1;
					// Reports the image's verse, read from the fifth character of its id on, with
					// its index in selectedVerses, or -1 when that verse is not selected.
					if(selectedVerses.size()>0) {
						for(int i=0; i<selectedVerses.size(); i++) {
							if(Integer.parseInt(selectedVerses.get(i).substring(6))==v){
								index=i;
								onImgClickListener.imgClick(v, index);
								return;
							}
						}
					}
					onImgClickListener.imgClick(v, index);
				}
			});
		}
	}

	/**
	 * Resets the buffer, then asks the page for each verse's text with its index; answers come
	 * back through onGetVerseText.
	 */
	public void getSelectedVerseText(int textMode){
		textVerseMode=textMode;
		VersesText="";
		for(int i=0; i<selectedVerses.size(); i++){
			loadUrl("javascript: getVerseText('"+selectedVerses.get(i)+"',"+i+");");
		}
	}
	public void clearSelections(){
		// Each id is unhighlighted in the page with the class from getVerseClass before the list
		// is emptied; no listener is told.
		for(int i=0; i<selectedVerses.size(); i++){
			if(selectedVerses.get(i).contains("verse_"))			
				loadUrl("javascript: deselectVerse('"+selectedVerses.get(i)+"','"+getVerseClass(i)+"');"); 
		}
		selectedVerses.clear();
	}

	public void deselectVerse(int index){
		post(new DeselectVerseRunnable(index));
	}

	private class DeselectVerseRunnable implements Runnable {
		int index;
		DeselectVerseRunnable(int index){
			this.index=index;
		}
		public void run() {
			// The index is checked when the runnable runs, as the list may have changed since it
			// was posted; removing the last verse tells the listener selection ended.
			if(index<0 || index>=selectedVerses.size()) return;
			loadUrl("javascript: deselectVerse('"+selectedVerses.get(index)+"','"+getVerseClass(index)+"');"); 
			selectedVerses.remove(index);
			if(selectedVerses.size()==0 && selectVerseListener!=null)
				selectVerseListener.selectVerse(false);
		}
	}

	private String getVerseClass(int i){
		int verse = Integer.parseInt(selectedVerses.get(i).substring(6));
		// Requires the view's context to be a MainActivity.
		return BookLoadHelper.inNote(((MainActivity)getContext()).bases, verse);
	}

	public void setOnPageLoadedListener(PageLoadedListener l){
		this.pageLoadedListener=l;
	}

	public void setOnSelectVerseListener(SelectVerseListener l){
		this.selectVerseListener=l;
	}

	public void setOnImgClickListener(ImgClickListener l) {
		this.onImgClickListener=l;
	}

	public int getMaxScroll() {
		// Content height is scaled to screen pixels before the view height is subtracted: 2000 at
		// scale 1.5 in a 1000-pixel view gives 2000.
		return (int)Math.floor(this.getContentHeight()*this.getScale()) - this.getHeight();		
	}

	public void setOnSwipeListener(OnSwipeListener onSwipeListener){
		this.onSwipeListener=onSwipeListener;
	}
	public void setOnCommentClick(OnCommentClick onCommentClick){
		this.onCommentClick=onCommentClick;
	}

}
