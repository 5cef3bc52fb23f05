/*
 * Lays out a message's pictures as either one large image or a grid of up to three rows of three,
 * then binds each picture that is shown. The constructor picks the layout from the list size and
 * looks up only that layout's image views into mUgcPics. It then hides the grid rows it does not
 * need. Finally it walks all nine slots: each filled slot gets its position, the message id and an
 * item marker as tags, plus the shared click listener, and its URL goes to the shared image
 * loader.
 */
package com.velmezo.cn.ugc;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.velmezo.cn.R;
import com.velmezo.cn.util.OwnImageContainer;

import java.util.ArrayList;

public class UgcMesPicController{
    private View mUgcPicOneLayout;
    private View mUgcPicNineLayout;
    /**
     * Grid row containers, index 0 to 2 from top to bottom; only initNineLayoutView fills them.
     */
    private View[] mUgcPicNinePicLayout = new View[3];
    /**
     * Image slots in row-major order: the single layout sets only index 0, while the grid sets all
     * nine.
     */
    private ImageView[] mUgcPics = new ImageView[9];

    public UgcMesPicController(Context context,View view, View.OnClickListener listener, ArrayList<String> picArr, int mesId){
        mUgcPicOneLayout = view.findViewById(R.id.mUgcPicOneLayout);
        mUgcPicNineLayout = view.findViewById(R.id.mUgcPicNineLayout);
        int picSize = picArr.size();
        Log.i("xiangshuyan", "picSize = "+picSize);
        // An empty list hides both layouts and binds nothing.
        if(picSize<=0){
            mUgcPicOneLayout.setVisibility(View.GONE);
            mUgcPicNineLayout.setVisibility(View.GONE);
            return;
        }
        if(picSize == 1){
            initOneLayoutView(view);
            mUgcPicOneLayout.setVisibility(View.VISIBLE);
            mUgcPicNineLayout.setVisibility(View.GONE);
        }else if(picSize>1&&picSize<=9){
            initNineLayoutView(view);
            mUgcPicOneLayout.setVisibility(View.GONE);
            mUgcPicNineLayout.setVisibility(View.VISIBLE);

            // The number of visible rows is picSize divided by three, rounded up; for example, 5
            // pictures show rows 0 and 1 and hide row 2.
            if(picSize<=3){
                mUgcPicNinePicLayout[0].setVisibility(View.VISIBLE);
                mUgcPicNinePicLayout[1].setVisibility(View.GONE);
                mUgcPicNinePicLayout[2].setVisibility(View.GONE);
            }else if(picSize>3&&picSize<=6){
                mUgcPicNinePicLayout[0].setVisibility(View.VISIBLE);
                mUgcPicNinePicLayout[1].setVisibility(View.VISIBLE);
                mUgcPicNinePicLayout[2].setVisibility(View.GONE);
            }else if(picSize>6&&picSize<=9){
                mUgcPicNinePicLayout[0].setVisibility(View.VISIBLE);
                mUgcPicNinePicLayout[1].setVisibility(View.VISIBLE);
                mUgcPicNinePicLayout[2].setVisibility(View.VISIBLE);
            }else{
                mUgcPicNinePicLayout[0].setVisibility(View.GONE);
                mUgcPicNinePicLayout[1].setVisibility(View.GONE);
                mUgcPicNinePicLayout[2].setVisibility(View.GONE);
            }
        }

        for (int i=0;i<mUgcPics.length;i++) {
            ImageView picView = mUgcPics[i];
            Log.i("xiangshuyan", "i  = "+i);

            // The null check skips slots that were never looked up, such as slots 1 to 8 in the
            // single layout. The i < picSize check stops at the list end, so with 5 pictures slots
            // 5 to 8 are not touched.
            if (picView != null && i < picSize) {
                Log.i("xiangshuyan", "!=null ");

                String pic = picArr.get(i);
                // Tags are keyed by string resource ids and travel with the view to the click
                // listener; ugc_pic_item is always 0 here.
                picView.setTag(R.string.ugc_pic_pos, i);
                picView.setTag(R.string.ugc_mes_id, mesId);
                picView.setTag(R.string.ugc_pic_item, 0);
                picView.setOnClickListener(listener);

                OwnImageContainer.getInstance(context).getImageLoader().displayImage(pic, picView);
            }
        }
    }

    /**
     * The single-picture layout has only one image view.
     */
    private void initOneLayoutView(View view){
        mUgcPics[0] = view.findViewById(R.id.mUgcPicOneOne);
    }
    /**
     * Ids follow row then column, so each view lands at mUgcPics[3*row + col], for example row
     * two, column three at index 5.
     */
    private void initNineLayoutView(View view){
        mUgcPicNinePicLayout[0] = view.findViewById(R.id.mUgcPicNineOneLayout);
        mUgcPicNinePicLayout[1] = view.findViewById(R.id.mUgcPicNineTwoLayout);
        mUgcPicNinePicLayout[2] = view.findViewById(R.id.mUgcPicNineThreeLayout);
        mUgcPics[0] = view.findViewById(R.id.mUgcPicNineOneOne);
        mUgcPics[1] = view.findViewById(R.id.mUgcPicNineOneTwo);
        mUgcPics[2] = view.findViewById(R.id.mUgcPicNineOneThree);
        mUgcPics[3] = view.findViewById(R.id.mUgcPicNineTwoOne);
        mUgcPics[4] = view.findViewById(R.id.mUgcPicNineTwoTwo);
        mUgcPics[5] = view.findViewById(R.id.mUgcPicNineTwoThree);
        mUgcPics[6] = view.findViewById(R.id.mUgcPicNineThreeOne);
        mUgcPics[7] = view.findViewById(R.id.mUgcPicNineThreeTwo);
        mUgcPics[8] = view.findViewById(R.id.mUgcPicNineThreeThree);
    }
}
