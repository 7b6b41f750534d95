/*
 * Renders ZPL records as rows of the item_myzpl layout, each showing a circular avatar, name,
 * time, like count and like state, and content. When oid and fid differ, the content is written as
 * a reply with the replied-to name colored. The delete button is shown only when the id stored in
 * PreferenceUtils equals the record's uid. Tapping the avatar opens ShowOtherInfoActivity directly
 * with an Other built from the record. Like, delete and info taps are forwarded by position to the
 * three listeners passed to the constructor.
 */
package wang.tianxiadatong.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.activity.ShowOtherInfoActivity;
import wang.tianxiadatong.app.model.Other;
import wang.tianxiadatong.app.model.ZPL;
import wang.tianxiadatong.app.utils.PreferenceUtils;

public class MyZPLAdapter extends BaseAdapter {

    private Context context;
    private List<ZPL> list;
    private OnZanClickListener onZanClickListener;
    private OnDelClickListener onDelClickListener;
    private OnInfoClickListener onInfoClickListener;

    /**
     * All three listeners are fixed at construction and called from the row click handlers.
     */
    public MyZPLAdapter(Context context, List<ZPL> list, OnZanClickListener onZanClickListener, OnDelClickListener onDelClickListener, OnInfoClickListener onInfoClickListener) {
        this.context = context;
        this.list = list;
        this.onZanClickListener = onZanClickListener;
        this.onDelClickListener = onDelClickListener;
        this.onInfoClickListener = onInfoClickListener;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ZPL zpl = list.get(position);
        ViewHolder holder;
        // Fresh rows are inflated and their subviews cached in a holder in the tag. Recycled rows
        // reuse that holder, so each field below is rewritten on every bind.
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_myzpl,null);
            holder = new ViewHolder();
            holder.iv_avatar = convertView.findViewById(R.id.iv_avatar);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            holder.tv_content = convertView.findViewById(R.id.tv_content);
            holder.tv_del = convertView.findViewById(R.id.tv_del);
            holder.ll_avatar = convertView.findViewById(R.id.ll_avatar);
            holder.ll_info = convertView.findViewById(R.id.ll_info);
            holder.ll_zan = convertView.findViewById(R.id.ll_zan);
            holder.iv_zan = convertView.findViewById(R.id.iv_zan);
            holder.tv_zan = convertView.findViewById(R.id.tv_zan);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        // circleCropTransform crops the avatar into a circle before it is shown.
        Glide.with(context).load(zpl.avatar).apply(RequestOptions.circleCropTransform()).into(holder.iv_avatar);
        // isZan equal to 1 selects the text_money color and the new_dz_r icon. Any other value
        // uses text_time and new_dz. The count is shown in both cases.
        if (zpl.isZan==1){
            holder.tv_zan.setText(""+zpl.zanNumber);
            holder.tv_zan.setTextColor(context.getResources().getColor(R.color.text_money));
            holder.iv_zan.setImageResource(R.mipmap.new_dz_r);
        }else {
            holder.tv_zan.setText(""+zpl.zanNumber);
            holder.tv_zan.setTextColor(context.getResources().getColor(R.color.text_time));
            holder.iv_zan.setImageResource(R.mipmap.new_dz);
        }
        // Handlers are reassigned on every bind so a recycled row reports its current position.
        holder.ll_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onZanClickListener.onZanClick(position);
            }
        });

        // Delete is offered only on records whose uid matches the stored user id, and it is hidden
        // otherwise so recycled rows reset.
        if (PreferenceUtils.getInstance(context).getId().equals(zpl.uid)){
            holder.tv_del.setVisibility(View.VISIBLE);
        }else {
            holder.tv_del.setVisibility(View.GONE);
        }
        // The handler is attached even when tv_del is GONE, since a GONE view cannot be tapped.
        holder.tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDelClickListener.onDelClick(position);
            }
        });


        holder.tv_name.setText(zpl.plName);
        holder.tv_time.setText(zpl.time);

        // When oid equals fid the content is shown as-is. Otherwise it gets a two-character reply
        // prefix, the hfName, and a separator before the content.
        if (zpl.oid.equals(zpl.fid)){
            holder.tv_content.setText(zpl.content);
        }else {
            String replyText = "回复"+zpl.hfName+"："+zpl.content;
            SpannableString spannableString = new SpannableString(replyText);
            // The colored span starts after the two-character prefix and covers exactly hfName.
            // For example, hfName "abc" colors characters 2 to 5 of the built string.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#418af1")),2,2+zpl.hfName.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.tv_content.setText(spannableString);
        }

        holder.ll_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Other is built from list.get(position) at tap time, so it reflects the list
                // contents when tapped rather than when bound.
                Other other = new Other();
                other.id = list.get(position).uid;
                other.avatar = list.get(position).avatar;
                other.name = list.get(position).plName;
                context.startActivity(new Intent(context,ShowOtherInfoActivity.class).putExtra("other",other));
            }
        });

        // The info tap hands the position back to the caller rather than acting here.
        holder.ll_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInfoClickListener.onInfoClick(position);
            }
        });


        return convertView;
    }

    private class ViewHolder{
        private ImageView iv_avatar,iv_zan;
        private TextView tv_name,tv_time,tv_content,tv_del,tv_zan;
        private LinearLayout ll_avatar,ll_info,ll_zan;
    }
    public interface OnZanClickListener{
        void onZanClick(int position);
    }
    public interface OnDelClickListener{
        void onDelClick(int position);
    }
    public interface OnInfoClickListener{
        void onInfoClick(int position);
    }
}
