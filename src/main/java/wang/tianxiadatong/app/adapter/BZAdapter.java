/*
 * Supplies the rows for a list of QR posts, showing title, time, an image and like, comment and
 * forward counts. Row views are cached in a ViewHolder kept as the view's tag. A like tap updates
 * its row's icon, colour and count at once, and writes the new count into the record before
 * calling the listener given to the constructor. Comment and forward taps send flags 0 and 2 with
 * the position to that listener. When a post has no image URL, a bundled picture is chosen from
 * its type.
 */
package wang.tianxiadatong.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.model.QR;

public class BZAdapter extends BaseAdapter {
    private Context context;
    private List<QR> list;

    /**
     * The listener is required here: every click handler calls it directly.
     */
    public BZAdapter(Context context, List<QR> list,OnCommentClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id.
        return position;
    }


    //评论监听
    private OnCommentClickListener listener;
    // 点击查看评论详情的事件
    public interface OnCommentClickListener{
        // 0:查看评论 1：点赞 2：转发
        abstract void onClick(int flag,int index);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final QR qr = list.get(position);

        // Final so that the click handlers can reach it. They change this holder's views, which
        // belong to the row that currently uses this convertView.
        final ViewHolder vh;
        if(convertView==null){
            vh = new ViewHolder();
            // Only a new row is inflated. A reused row keeps the last post's text, icons and image
            // until the steps below reset them.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qr, null);
            vh.tv_title = convertView.findViewById(R.id.tv_title);
            vh.tv_money = convertView.findViewById(R.id.tv_money);
            vh.tv_time = convertView.findViewById(R.id.tv_time);
            vh.iv = convertView.findViewById(R.id.iv);

            vh.ll_pl = convertView.findViewById(R.id.ll_pl);
            vh.ll_zan = convertView.findViewById(R.id.ll_zan);
            vh.ll_zf = convertView.findViewById(R.id.ll_zf);

            vh.iv_zan = convertView.findViewById(R.id.iv_zan);
            vh.tv_zan = convertView.findViewById(R.id.tv_zan);
            vh.tv_pl = convertView.findViewById(R.id.tv_pl);
            vh.tv_zf = convertView.findViewById(R.id.tv_zf);
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder) convertView.getTag();
        }

        // Counts are turned into strings by concatenation, because TextView.setText with an int
        // argument treats it as a string resource id.
        vh.tv_zan.setText(qr.zan+"");
        vh.tv_pl.setText(qr.pl+"");
        vh.tv_zf.setText(qr.zf+"");

        // 评论区评论
        vh.ll_pl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(0,position);
            }
        });

        // 评论区点赞
        if(qr.isZan){
            // The icon and count colour are chosen from isZan on every bind, so a reused row does
            // not keep the previous post's like look.
            vh.iv_zan.setImageResource(R.mipmap.new_dz_r);
            vh.tv_zan.setTextColor(context.getResources().getColor(R.color.text_money));
        }else{
            vh.iv_zan.setImageResource(R.mipmap.new_dz);
            vh.tv_zan.setTextColor(context.getResources().getColor(R.color.text_time));
        }

        // 评论区点赞
        vh.ll_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses isZan to decide the step. Unliked with zan 4 gives 5. Liked with zan 4
                // gives 3. Liked with zan 0 stays 0. The view is updated and qr.zan written back
                // before flag 1 goes out, so the listener reads the new count. This handler reads
                // isZan but does not write it.
                if(!qr.isZan){
                    int newZan = qr.zan + 1;
                    vh.iv_zan.setImageResource(R.mipmap.new_dz_r);
                    vh.tv_zan.setText(newZan +"");
                    vh.tv_zan.setTextColor(context.getResources().getColor(R.color.text_money));
                    qr.zan = newZan;
                } else{
                    int newZan = 0;
                    if (qr.zan > 0) {
                        newZan = (qr.zan - 1);
                    }
                    vh.iv_zan.setImageResource(R.mipmap.new_dz);
                    vh.tv_zan.setText(newZan +"");
                    vh.tv_zan.setTextColor(context.getResources().getColor(R.color.text_time));
                    qr.zan = newZan;
                }
                listener.onClick(1,position);
            }
        });

        // 评论区转发
        vh.ll_zf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows zf + 1 computed from the record, whose zf this handler leaves unchanged. A
                // later bind shows qr.zf again unless the listener updates it.
                listener.onClick(2,position);

                int newZf = qr.zf + 1;
                vh.tv_zf.setText(newZf +"");
            }
        });


        // The money label is hidden for every post in this adapter.
        vh.tv_money.setVisibility(View.GONE);

        // imgUrl must not be null, since equals is called on it. An empty URL picks a bundled
        // picture by type: 1, 2 and 3 each map to one picture. Any other type loads nothing, so
        // the view keeps whatever image the reused row had.
        if(qr.imgUrl.equals("")){
            vh.iv.setVisibility(View.VISIBLE);

            // 没有图片时按类型显示默认图
            switch (qr.type){
                case 1:
                    Glide.with(context)
                            .load(R.mipmap.cate1).apply(new RequestOptions().transforms(new CenterCrop(),new RoundedCorners(15))).into(vh.iv);

                    break;
                case 2:
                    Glide.with(context)
                            .load(R.mipmap.cate2).apply(new RequestOptions().transforms(new CenterCrop(),new RoundedCorners(15))).into(vh.iv);

                    break;
                case 3:
                    Glide.with(context)
                            .load(R.mipmap.brbs).apply(new RequestOptions().transforms(new CenterCrop(),new RoundedCorners(15))).into(vh.iv);

                    break;
            }
        }else {
            // Remote images get the same center crop and 15-pixel rounded corners as the bundled
            // pictures.
            vh.iv.setVisibility(View.VISIBLE);

            Glide.with(context)
                    .load(qr.imgUrl).apply(new RequestOptions().transforms(new CenterCrop(),new RoundedCorners(15))).into(vh.iv);
        }




        // Title and time are set on each bind, so reused rows show the current post.
        vh.tv_title.setText(qr.title);
        vh.tv_time.setText(qr.time);

        return convertView;
    }



    /**
     * view复用
     * */
    private class ViewHolder{
        /**
         * View lookups cached per inflated row, including the three action blocks and their
         * counters.
         */
        TextView tv_money,tv_title,tv_time;
        ImageView iv;

        // 点赞、转发、评论
        LinearLayout ll_zan,ll_zf,ll_pl;
        TextView tv_zan,tv_zf,tv_pl;
        ImageView iv_zan;
    }




}
