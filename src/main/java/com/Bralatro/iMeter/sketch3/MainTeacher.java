/*
 * Shows a five-page tutorial in a ViewPager with a row of dot indicators. It closes either from
 * the back label or when the user swipes left on the last page, and in that second case it returns
 * RESULT_FIRST_USER. onCreate builds the dots and the page ImageViews up front, and
 * GuidePageAdapter adds and removes those same views as pages. GuidePageChangeListener moves the
 * highlighted dot and records currentIndex, which onTouch checks before finishing.
 */
package com.Bralatro.iMeter.sketch3;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Bralatro.Pro.R;
import com.Bralatro.iMeter.sketch3.util.DealImage;

public class MainTeacher extends Activity implements View.OnTouchListener {
	/**
	 * The x of the last ACTION_DOWN on the pager, in pixels, compared against later moves.
	 */
	private int lastX = 0;
	/**
	 * Index of the selected page, changed only through setImageBackground; it starts at 0 to match
	 * the first page.
	 */
	private int currentIndex = 0;
    private ViewGroup main;
    private ViewGroup group;
    private ImageView imageViewCurr;
    private ImageView[] imageViewTip;
    private ImageView[] imageView;
    private ViewPager viewPager;
    private int[] imageArray;
    private TextView backView;
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      // The layout is inflated by hand, so its views can be looked up and filled before
      // setContentView at the end of onCreate.
      main = (ViewGroup) this.getLayoutInflater().inflate(R.layout.tutortial_list, null);
      group = main.findViewById(R.id.viewGroup);
      viewPager = main.findViewById(R.id.guidePages);
      
      backView = main.findViewById(R.id.backId);
	  backView.setOnClickListener(new View.OnClickListener() {					//返回(取消按钮)
          @Override
          public void onClick(View v) {  
              finish(); 

          }
      });
      
      viewPager.setOnTouchListener(this);
      // The dots, the pages and getCount all follow this array's length.
      imageArray = new int[] {R.drawable.tech1, R.drawable.tech2,R.drawable.tech3, R.drawable.tech4,R.drawable.tech5};
      imageViewTip = new ImageView[imageArray.length];
      imageView = new ImageView[imageArray.length];
      
      for (int i = 0; i < imageArray.length; i++) {
           imageViewCurr = new ImageView(this);
           // Each dot is 12 x 12 px with a 10 px gap on its right; only the first starts marked as
           // the current page.
           LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(12,12);
           params.setMargins(0, 0, 10, 0);
           imageViewCurr.setLayoutParams(params);
           imageViewCurr.setScaleType(ImageView.ScaleType.FIT_CENTER);
           imageViewTip[i] = imageViewCurr;
           if (i == 0) {
        	   imageViewTip[i].setBackgroundResource(R.drawable.page_now);
           } else {
        	   imageViewTip[i].setBackgroundResource(R.drawable.page);
           }
           group.addView(imageViewTip[i]);
      }
      for (int i = 0; i < imageArray.length; i++) {
            imageViewCurr = new ImageView(this);
            imageView[i] = imageViewCurr;
            // Each page is decoded once here, and the adapter reuses these views.
            imageView[i].setImageBitmap(DealImage.readBitMaps(this, imageArray[i]));
            imageViewCurr.setScaleType(ImageView.ScaleType.CENTER);
            LinearLayout.LayoutParams params2= new LinearLayout.LayoutParams(0, 0);
            params2.setMargins(0, 0, 0, 0);
            imageViewCurr.setLayoutParams(params2);
      }
      
      setContentView(main);
      viewPager.setAdapter(new GuidePageAdapter());
      viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}
	
    @Override
	public void onStart() {
		super.onStart();
	}    
    
    // 指引页面数据适配器
  	class GuidePageAdapter extends PagerAdapter {
  		@Override
  		public int getCount() {
  			return imageArray.length;
  		}
  		@Override
  		public boolean isViewFromObject(View view, Object object) {
  			// instantiateItem returns the page view itself as the key, so an identity comparison
  			// suffices.
  			return view == object;
  		}
  		@Override
  		public int getItemPosition(Object object) {
  			return super.getItemPosition(object);
  		}
  		@Override
  		public void startUpdate(View container) {
  		}
        @Override
        public Object instantiateItem(View container, int position) {
             ((ViewPager) container).addView(imageView[position % imageView.length], 0);
             return imageView[position % imageView.length];
        }
        @Override
        public void destroyItem(View container, int position,Object object) {
             ((ViewPager) container).removeView(imageView[position % imageView.length]);
        }
        @Override
        public void finishUpdate(View container) {}
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
        @Override
        public Parcelable saveState() {
        	// Nothing is saved, so the adapter keeps no page state across recreation.
        	return null;
        }
    }
  // 指引页面更改事件监听器
  	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
  		@Override
  		public void onPageScrollStateChanged(int state) {
  		}
  		@Override
  		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  		}
    	@Override
        public void onPageSelected(int position) {
    		// Keeps the dots and currentIndex in step with the selected page.
    		setImageBackground(position % imageView.length);
        }
  	}
  	/**
      * 设置选中的tip的背景
      */
     private void setImageBackground(int selectItems) {
    	currentIndex = selectItems;
   		for (int i = 0; i < imageViewTip.length; i++) {
             if (i == selectItems) {
            	 imageViewTip[i].setBackgroundResource(R.drawable.page_now);
              } else {
            	  imageViewTip[i].setBackgroundResource(R.drawable.page);
              }
         }
     }
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		 switch (event.getAction()) {
		 	case MotionEvent.ACTION_DOWN:
		 		lastX = (int) event.getX();
		 		break;
		 	case MotionEvent.ACTION_MOVE:
		 		// 最后一页向左滑动时结束向导
		 		if (lastX - event.getX() > 100 && currentIndex == imageArray.length - 1) {
		 			// RESULT_FIRST_USER tells the caller the tutorial was swiped through; the back
		 			// label finishes without setting a result.
		 			this.setResult(RESULT_FIRST_USER);
		 			finish();
		 	}
		break;
		}
		// Returning false lets the ViewPager still receive the touch and page normally.
		return false;
	}
}
