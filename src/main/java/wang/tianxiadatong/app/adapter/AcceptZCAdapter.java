/*
 * Supplies the rows for a list of Accept records using the same row layout as AcceptAdapter. Rows
 * are inflated once, with views cached in a ViewHolder kept as the view's tag. The record's state
 * decides whether the accept/reject pair or the status block shows. Taps on accept, reject,
 * message, phone and the status block go to the listener from setOnAcceptButtonClickListener as
 * flags 4, 3, 1, 2 and 5 with the row position. The view button in that layout is neither looked
 * up nor bound here. A tap on the avatar opens ShowOtherInfoActivity directly.
 */
package wang.tianxiadatong.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.activity.ShowOtherInfoActivity;
import wang.tianxiadatong.app.model.Accept;
import wang.tianxiadatong.app.model.Other;

public class AcceptZCAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference and read again on each call, so the caller's changes show once the list
     * view rebinds.
     */
    private List<Accept> list;


    public AcceptZCAdapter(Context context, List<Accept> list) {
        this.context = context;
        this.list = list;
    }



    // 拒绝和接收按钮的点击事件
    private OnAcceptButtonClickListener onAcceptButtonClickListener;
    /**
     * A single listener, replaced on each call. Handlers read it when tapped, not when bound.
     */
    public void setOnAcceptButtonClickListener(OnAcceptButtonClickListener onAcceptButtonClickListener) {
        this.onAcceptButtonClickListener = onAcceptButtonClickListener;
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
        // The index doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Accept accept = list.get(position);
        ViewHolder vh = null;
        // Only a new row is inflated. A reused row keeps the last record's state, so all visible
        // properties are set again below.
        if(convertView==null){
            vh = new ViewHolder();
            // Same layout as AcceptAdapter, so both share the view ids looked up here.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_accept,null);

            vh.tv_name = convertView.findViewById(R.id.tv_name);

            vh.ll_accept = convertView.findViewById(R.id.ll_accept);
            vh.ll_reject = convertView.findViewById(R.id.ll_reject);
            vh.ll_message = convertView.findViewById(R.id.ll_message);
            vh.ll_phone = convertView.findViewById(R.id.ll_phone);

            vh.iv_avatar = convertView.findViewById(R.id.iv_avatar);

            vh.ll_over_background = convertView.findViewById(R.id.ll_over_background);
            vh.ll_over = convertView.findViewById(R.id.ll_over);
            vh.tv_over = convertView.findViewById(R.id.tv_over);

            convertView.setTag(vh);
        }else{
            vh = (ViewHolder) convertView.getTag();
        }

        // 根据状态显示按钮
        switch (accept.state){
            case 1:// 确认完成
                vh.ll_accept.setVisibility(View.GONE);
                vh.ll_reject.setVisibility(View.GONE);
                vh.ll_over.setVisibility(View.VISIBLE);
                vh.tv_over.setText("确认完成");
                vh.ll_over_background.setBackgroundResource(R.drawable.button_accept_background);
                break;
            case 2:
                vh.ll_accept.setVisibility(View.VISIBLE);
                vh.ll_reject.setVisibility(View.VISIBLE);
                vh.ll_over.setVisibility(View.GONE);
                break;
            case 3:
                vh.ll_accept.setVisibility(View.GONE);
                vh.ll_reject.setVisibility(View.GONE);
                vh.ll_over.setVisibility(View.VISIBLE);
                vh.tv_over.setText("已完成");
                vh.ll_over_background.setBackgroundResource(R.drawable.button_over_background);
                break;
        }

        // Handlers are re-bound on each call so that the captured position matches the record now
        // in this row.
        vh.ll_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAcceptButtonClickListener.onClick(4,position);
            }
        });
        vh.ll_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAcceptButtonClickListener.onClick(3,position);
            }
        });
        vh.ll_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAcceptButtonClickListener.onClick(1,position);
            }
        });
        vh.ll_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAcceptButtonClickListener.onClick(2,position);
            }
        });
        // Bound whether or not the block is visible, so flag 5 is sent in both state 1 and state
        // 3. The listener must check the record's state itself.
        vh.ll_over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAcceptButtonClickListener.onClick(5,position);
            }
        });


        vh.tv_name.setText(accept.name);
        // Circle-crops the avatar and replaces any image left from the row's earlier record.
        Glide.with(context).load(accept.avatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(vh.iv_avatar);

        // 点击头像时查看个人信息
        vh.iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies only id, avatar and name, which is all ShowOtherInfoActivity receives
                // under "other".
                Other other = new Other();
                other.id = accept.id;
                other.avatar = accept.avatar;
                other.name = accept.name;
                context.startActivity(new Intent(context, ShowOtherInfoActivity.class).putExtra("other",other));
            }
        });


        return convertView;
    }



    /**
     * Views cached once per inflated row.
     */
    private class ViewHolder{
        TextView tv_name;

        ImageView iv_avatar;
        LinearLayout ll_accept,ll_reject,ll_message,ll_phone,ll_over;
        LinearLayout ll_over_background;
        TextView tv_over;

    }

    // 接受和拒绝按钮被点击时的事件
    public interface OnAcceptButtonClickListener{
        // 1是发消息  2是打电话  3是拒绝  4是接受  5是确认完成
        void onClick(int flag,int index);
    }
}
