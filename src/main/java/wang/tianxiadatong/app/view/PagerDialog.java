/*
 * Shows a list of HomePager items as swipeable cards in a ViewPager dialog, with a dot indicator
 * and a tap area that closes it. The list passed to the constructor sets both the number of pages
 * built in createAdapter and the dot count handed to PageIndicator, so the two stay equal. Each
 * card fills its title, amount, content and image from one item. Tapping a card's content area
 * opens DetailsXQActivity for that item's id. Every page view is inflated up front when the dialog
 * is created.
 */
package wang.tianxiadatong.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.activity.DetailsXQActivity;
import wang.tianxiadatong.app.adapter.NoticeAdapter;
import wang.tianxiadatong.app.model.HomePager;
import wang.tianxiadatong.app.utils.PageIndicator;

public class PagerDialog extends Dialog {

    private ViewPager mViewPager;
    private LinearLayout dotHorizontal,llContent,ll_dismiss;
    private Context context;
    private List<HomePager> list;

    public PagerDialog(Context context) {
        super(context, R.style.pagerDialog);
    }

    public PagerDialog(Context context,List<HomePager> list) {
        super(context, R.style.pagerDialog);
        this.context=context;
        this.list=list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.popupAnimation);
        setContentView(R.layout.dialog_pager);

        mViewPager = findViewById(R.id.viewpager);
        dotHorizontal = findViewById(R.id.dot_horizontal);
        llContent=findViewById(R.id.ll_content);
        ll_dismiss=findViewById(R.id.ll_dismiss);

        ll_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        mViewPager.setAdapter(createAdapter());
        // The dot count comes from the same list as the pages; for example, three items give three
        // pages and three dots.
        mViewPager.addOnPageChangeListener(new PageIndicator(getContext(), dotHorizontal, list.size()));
    }

    private PagerAdapter createAdapter() {
        // This local list shadows the field: this.list is the source of items, and the local list
        // collects the inflated page views in the same order.
        List<View> list = new ArrayList<>();
        for (int i = 0; i < this.list.size(); i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_pager, null);
            TextView tv_title = view.findViewById(R.id.tv_title);
            ImageView iv_img=view.findViewById(R.id.iv_img);
            TextView tv_content=view.findViewById(R.id.tv_content);
            TextView tv_money=view.findViewById(R.id.tv_money);
            LinearLayout ll_content=view.findViewById(R.id.ll_content);

            HomePager homePager=this.list.get(i);

            tv_title.setText(homePager.title);
            // The amount sits between a fixed label and a currency unit; for example, money 50 is
            // shown as the label, then 50, then the unit.
            tv_money.setText("感谢金："+homePager.money+"元");
            tv_content.setText(homePager.content);
            // An empty imgUrl falls back to a bundled mipmap image. Both branches apply the same
            // center crop and 20-pixel rounded corners, so every card is cropped the same way.
            if (!homePager.imgUrl.equals("")) {
                Glide.with(context).load(homePager.imgUrl).apply(new RequestOptions().transforms(new CenterCrop(),new RoundedCorners(20))).into(iv_img);
            } else {
                Glide.with(context).load(R.mipmap.xr).apply(new RequestOptions().transforms(new CenterCrop(),new RoundedCorners(20))).into(iv_img);
            }
            ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type extra is always 1, and id comes from the item captured for this
                    // page, so each card opens its own item.
                    context.startActivity(new Intent(context, DetailsXQActivity.class).putExtra("type",1).putExtra("id",homePager.id));
                }
            });

            list.add(view);
        }
        // The adapter receives the views in list order, so page i shows item i.
        return new NoticeAdapter(list);
    }
}
