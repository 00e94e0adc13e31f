/*
 * Lets the user type a chapter number on a digit keypad and returns it, optionally with a request
 * to continue to verse selection. onCreate disables digits that cannot occur in
 * firstChapter..lastChapter and sends every button to one KeyClick handler. Digits go through
 * setnumb, which keeps the typed text in the shared numb field. The confirm and verse buttons
 * parse numb, clamp it into range, call the listener and dismiss.
 */
package rgv.project.bible.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import rgv.project.bible.R;

public class ChapterDialog extends Dialog
{
	/**
	 * Callback receiving the clamped chapter; verse is true only when the verse-select button
	 * confirmed the choice.
	 */
	public interface ChapterSelectListener
	{		
		  void ChapterSelect(int result, boolean verse);
	}
	
	/**
	 * Digits typed so far. Empty means nothing was typed; setnumb stores only an in-range value or
	 * a single non-zero digit.
	 */
	String  numb = "";
	Context context;
	int firstChapter;
	int lastChapter;
	ChapterSelectListener onChapterSelectListener;
	boolean verses;
	
	public ChapterDialog(Context context, int first, int last, boolean verses, ChapterSelectListener onChapterSelectListener)
	{
		super(context, R.style.MyThemeDialog);
		this.onChapterSelectListener = onChapterSelectListener;
		firstChapter = first;
		lastChapter = last;
		this.verses = verses;
		this.context = context;
	}
	public ChapterDialog(Context context, int first, int last,  ChapterSelectListener onChapterSelectListener)
	{
		this(context, first, last, false, onChapterSelectListener);
	}
	 @Override
	  public void onCreate(Bundle savedInstanceState) 
	 {
		 super.onCreate(savedInstanceState);		 		
		 setContentView(R.layout.chapterdialoglayout);
		 setTitle(context.getResources().getString(R.string.chapterselect));
		 KeyClick kclick = new KeyClick();  
		 View v = findViewById(R.id.keypad_0);
		 // Zero can neither start a number nor follow a digit when there are fewer than ten
		 // chapters, so it stays off unless lastChapter reaches 10 or firstChapter is zero or
		 // below.
		 if (lastChapter<10 && firstChapter>0)
			 v.setEnabled(false);
		 else 
			 v.setOnClickListener(kclick);
		 
		 
		 v = findViewById(R.id.keypad_1);
		 if (lastChapter==0)
			 v.setEnabled(false);
		 else 
			 v.setOnClickListener(kclick);
		 
		 v = findViewById(R.id.keypad_2);
		 // Digit d is disabled when lastChapter is below d, so with 5 chapters keys 6 to 9 stay
		 // off, while any range ending at 10 or more enables them all.
		 if (lastChapter<2)
			 v.setEnabled(false);
		 else 
			 v.setOnClickListener(kclick);
		 
		 v = findViewById(R.id.keypad_3);
		 if (lastChapter<3)
			 v.setEnabled(false);
		 else 
			 v.setOnClickListener(kclick);
		 
		 v = findViewById(R.id.keypad_4);
		 if (lastChapter<4)
			 v.setEnabled(false);
		 else 
			 v.setOnClickListener(kclick);
		 
		 v = findViewById(R.id.keypad_5);
		 if (lastChapter<5)
			 v.setEnabled(false);
		 else 
			 v.setOnClickListener(kclick);
		 
		 v=findViewById(R.id.keypad_6);
		 if (lastChapter<6)
			 v.setEnabled(false);
		 else 
			 v.setOnClickListener(kclick);
		
		 v=findViewById(R.id.keypad_7);
		 if (lastChapter<7)
			 v.setEnabled(false);
		 else 
			 v.setOnClickListener(kclick);
		
		 v=findViewById(R.id.keypad_8);
		 if (lastChapter<8)
			 v.setEnabled(false);
		 else 
			 v.setOnClickListener(kclick);
		
		 v=findViewById(R.id.keypad_9);
		 if (lastChapter<9)
			 v.setEnabled(false);
		 else 
			 v.setOnClickListener(kclick);
		 
		 findViewById(R.id.clear).setOnClickListener(kclick);			
		
		 
		 v  = findViewById(R.id.bok);
		 View vs = findViewById(R.id.versesel);
		 // In verse mode the confirm button is relabelled and the separate verse-select button is
		 // shown; both use the same handler.
		 if (verses)
		 {
			 ((Button)v).setText(context.getResources().getString(R.string.verse)+ " 1");
			 ((Button)vs).setText(
					 context.getResources().getString(R.string.select) + " " + 
							 context.getResources().getString(R.string.verse).toLowerCase());
			 vs.setVisibility(View.VISIBLE);
		 }
		 
		 v.setOnClickListener(kclick);		
		 
		 vs.setOnClickListener(kclick);		
		 
		 TextView tw = findViewById(R.id.titletw);
		 tw.setText(context.getResources().getString(R.string.chapterselect) + " (" + String.valueOf(lastChapter) +")");
		 
		
	 }
	
	 public class KeyClick implements View.OnClickListener
	 {

		@Override
		public void onClick(View v) {
			switch (v.getId()) 
			{
			case R.id.keypad_1:
				setnumb(1);
				break;
			case R.id.keypad_2:
				
				
				setnumb(2);
			     
				break;
			case R.id.keypad_3:
				
				setnumb(3);
				  
				break;
			case R.id.keypad_4:
				
				setnumb(4);
				break;
			case R.id.keypad_5:
				setnumb(5);
				break;
			case R.id.keypad_6:
				setnumb(6);
				break;
			case R.id.keypad_7:
				setnumb(7);
				break;
			case R.id.keypad_8:
					setnumb(8);
				break;
			case R.id.keypad_9:						
					setnumb(9);
					break;
			case R.id.keypad_0:
				setnumb(0);
				
				
				break;
			case R.id.clear:
				 // Clearing empties numb, so the next digit starts a new number and confirming
				 // falls back to firstChapter.
				 numb = "";   
				 ((TextView)findViewById(R.id.twNubm)).setText(
						 context.getResources().getString(R.string.chptBtnText));
				break;
			case R.id.bok:
				
				if (numb=="")
					 numb=String.valueOf(firstChapter);
				
				int res;
				try
				{
					res = Integer.valueOf(numb);								
				}
				catch(Exception e)
				{
					res = firstChapter;
				}
				{
					// Clamping is still needed because setnumb may keep a lone out-of-range digit;
					// with range 5..20, pressing 3 stores "3", which becomes 5 here.
					if (res<firstChapter)
						res=firstChapter;
					else 
						if (res>lastChapter)
						res=lastChapter;
				}
				
					onChapterSelectListener.ChapterSelect(res, false);
				dismiss();
				break;
			case R.id.versesel:
				
				 // Parses and clamps exactly like the confirm button, but tells the listener to
				 // continue to verse selection.
				 if (numb=="") numb=String.valueOf(firstChapter);
				 
				 int ch;
				 try
					{
						ch = Integer.valueOf(numb);
					}
					catch(Exception e)
					{
						ch = firstChapter;
					}
					if (ch<firstChapter)
						ch = firstChapter;
					else 
						if (ch>lastChapter)
							ch=lastChapter;
				
				onChapterSelectListener.ChapterSelect(ch, true);
				
				 dismiss();
		
				break;
			}
		}
		
	}
	/**
	 * Appends digit n when the result stays in range, otherwise restarts with n alone. With range
	 * 1..50: "" then 5 gives "5"; 7 gives "57", which is too large, so numb becomes "7"; 0 gives
	 * "70", also too large, and since zero cannot start a number, numb becomes empty.
	 */
	private void setnumb(int n)
	{
		String cur = numb;
		String res = "";
	    if (cur.equals("")) 
	    	
		    	cur = "-1";
	    	
	    
		int s = -1;
		try
		{
		  s =Integer.valueOf(cur); 
		}
		catch (Exception e)
		{
		}
		String next;
		// A current value below firstChapter, including the "-1" that stands for empty input, is
		// replaced rather than extended.
		if (s<firstChapter)
			next = String.valueOf(n);
		else
			next = cur + String.valueOf(n);
	    
		   
		   
		   int m;
		   try
			{
			   m = Integer.valueOf(next);
			
			}
			catch (Exception e)
			{
				m = n;
			}		   
	   	   
		   if (m>=firstChapter && m<=lastChapter)
		   {
			   res = next;
		   }
		   else
		   {
			   if (n!=0)
				   res = String.valueOf(n);
		   }
		   numb = res;
		   
		   ((TextView)findViewById(R.id.twNubm)).setText(context.getResources().getString(R.string.chptBtnText)+ " "+ numb);
	}


}
