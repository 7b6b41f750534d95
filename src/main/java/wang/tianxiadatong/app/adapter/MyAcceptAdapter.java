/*
 * Binds a list of MyAccept records to rows of an Android list and turns taps on each row's three
 * action areas into numeric codes sent to one callback. getView reuses a row through a ViewHolder
 * kept in the view's tag. It then fills the title, amount, time, a category label built from typeA
 * and typeB, and a state text. It also sets which action areas are visible and loads a rounded,
 * center-cropped picture. The picture comes from the record's img when that is non-empty,
 * otherwise from a bundled image chosen by typeB. The listener must be set before any action area
 * is tapped, because each handler calls it directly.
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
import wang.tianxiadatong.app.model.MyAccept;

public class MyAcceptAdapter extends BaseAdapter {
    private Context context;
    private List<MyAccept> list;
    /**
     * Receives every action tap from every row; it is only assigned through the setter below,
     * never by the constructor.
     */
    private OnMyAcceptButtonClickListener onMyAcceptButtonClickListener;

    public void setOnMyAcceptButtonClickListener(OnMyAcceptButtonClickListener onMyAcceptButtonClickListener) {
        this.onMyAcceptButtonClickListener = onMyAcceptButtonClickListener;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it appear once the
     * list view redraws, for example after notifyDataSetChanged.
     */
    public MyAcceptAdapter(Context context, List<MyAccept> list) {
        this.context = context;
        this.list = list;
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
        // The row index serves as the id, so ids shift when records are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        final MyAccept item = list.get(position);
        // Only a newly inflated row needs its child views looked up; a recycled row hands back its
        // holder from the tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_accept, null);
            holder = new ViewHolder();
            holder.tv_title = convertView.findViewById(R.id.tv_title);
            holder.tv_money = convertView.findViewById(R.id.tv_money);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            holder.tv_type = convertView.findViewById(R.id.tv_type);
            holder.tv_state = convertView.findViewById(R.id.tv_state);
            holder.ll_cx = convertView.findViewById(R.id.ll_cx);
            holder.ll_ts = convertView.findViewById(R.id.ll_ts);
            holder.ll_btn = convertView.findViewById(R.id.ll_btn);
            holder.tv_btn = convertView.findViewById(R.id.tv_btn);
            holder.iv = convertView.findViewById(R.id.iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Handlers are set again on every bind so that a recycled row reports its current
        // position, not the one it was created for. This area sends code 1, and ll_ts below sends
        // 2.
        holder.ll_cx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMyAcceptButtonClickListener.onClick(1, position);
            }
        });

        holder.ll_ts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMyAcceptButtonClickListener.onClick(2, position);
            }
        });

        holder.ll_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // btn_status is read when the tap happens, not at bind time. Status 0 sends code 3
                // and any other value sends 4, which in practice means status 1, since the button
                // is hidden otherwise.
                if (item.btn_status == 0) {
                    onMyAcceptButtonClickListener.onClick(3, position);
                } else {
                    onMyAcceptButtonClickListener.onClick(4, position);
                }
            }
        });

        // Holds the first half of the category label, set by the typeA switch and reused by the
        // label logic below.
        String item_real_type = "";

        // The three known typeA values fill the same three text views and differ only in the label
        // half they set. The amount gets the 元 unit appended, so money 50 shows "50元".
        switch (item.typeA) {
            case 1:
                holder.tv_title.setText(item.title);
                holder.tv_money.setText(item.money + "元");
                holder.tv_time.setText(item.time);
                item_real_type = "寻求帮助";
                break;
            case 2:
                holder.tv_title.setText(item.title);
                holder.tv_money.setText(item.money + "元");
                holder.tv_time.setText(item.time);
                item_real_type = "帮助他人";
                break;
            case 3:
                holder.tv_title.setText(item.title);
                holder.tv_money.setText(item.money + "元");
                holder.tv_time.setText(item.time);
                item_real_type = "感恩墙";
                break;
        }

        // For typeA 1 and 2 the label is the typeA half, a dash, and a typeB half; for example,
        // typeA 2 with typeB 3 gives "帮助他人-帮人办事". typeA 3 shows its half alone and ignores typeB.
        if (item.typeA != 3) {
            switch (item.typeB) {
                case 1:
                    holder.tv_type.setText(item_real_type + "-" + "拾金不昧");
                    break;
                case 2:
                    holder.tv_type.setText(item_real_type + "-" + "悬赏寻人");
                    break;
                case 3:
                    // typeB 3 is the only sub-type whose wording also depends on typeA.
                    if (item.typeA == 1) {
                        holder.tv_type.setText(item_real_type + "-" + "求人办事");
                    } else {
                        holder.tv_type.setText(item_real_type + "-" + "帮人办事");
                    }
                    break;
                case 4:
                    holder.tv_type.setText(item_real_type + "-" + "希望小学");
                    break;
                case 5:
                    holder.tv_type.setText(item_real_type + "-" + "大病众筹");
                    break;
                case 6:
                    holder.tv_type.setText(item_real_type + "-" + "贫困资助");
                    break;
            }
        } else {
            holder.tv_type.setText(item_real_type);
        }


        // visable_cx and visable_ts decide per record whether the first two action areas appear.
        // GONE also frees their space in the layout.
        if (item.visable_cx) {
            holder.ll_cx.setVisibility(View.VISIBLE);
        } else {
            holder.ll_cx.setVisibility(View.GONE);
        }

        if (item.visable_ts) {
            holder.ll_ts.setVisibility(View.VISIBLE);
        } else {
            holder.ll_ts.setVisibility(View.GONE);
        }

        // Statuses 0 and 1 show the button with different captions, and every other status hides
        // it.
        if (item.btn_status == 0) {
            holder.ll_btn.setVisibility(View.VISIBLE);
            holder.tv_btn.setText("确认完成");
        } else if (item.btn_status == 1) {
            holder.ll_btn.setVisibility(View.VISIBLE);
            holder.tv_btn.setText("评论");
        } else {
            holder.ll_btn.setVisibility(View.GONE);
        }

        // state is shown as given, with no mapping from codes.
        holder.tv_state.setText(item.state);

        // When img is empty, a bundled image chosen by typeB is shown instead. Every branch uses
        // the same center crop and a 15-pixel corner radius.
        if (item.img.equals("")) {
            holder.iv.setVisibility(View.VISIBLE);
            switch (item.typeB) {
                case 1:
                    Glide.with(context).load(R.mipmap.cate1).apply(new RequestOptions()
                            .transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv);
                    break;
                case 2:
                    Glide.with(context).load(R.mipmap.cate2).apply(new RequestOptions()
                            .transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv);
                    break;
                case 3:
                    // As with the label, typeB 3 picks its image by typeA.
                    if (item.typeA == 1) {
                        Glide.with(context).load(R.mipmap.cate3).apply(new RequestOptions()
                                .transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv);
                    } else {
                        Glide.with(context).load(R.mipmap.brbs).apply(new RequestOptions()
                                .transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv);
                    }
                    break;
                case 4:
                    Glide.with(context).load(R.mipmap.cate4).apply(new RequestOptions()
                            .transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv);
                    break;
                case 5:
                    Glide.with(context).load(R.mipmap.cate5).apply(new RequestOptions()
                            .transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv);
                    break;
                case 6:
                    Glide.with(context).load(R.mipmap.cate6).apply(new RequestOptions()
                            .transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv);
                    break;
                // typeB 7 shows no picture at all and removes its space.
                case 7:
                    holder.iv.setVisibility(View.GONE);
                    break;
            }

        } else {
            // A non-empty img is handed to Glide as the load source, with the same crop and
            // corners as the bundled images.
            holder.iv.setVisibility(View.VISIBLE);
            Glide.with(context).load(item.img).apply(new RequestOptions()
                    .transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv);
        }


        return convertView;
    }


    /**
     * Receives the action code, 1 to 4 as assigned in getView, together with the row position.
     */
    public interface OnMyAcceptButtonClickListener {
        void onClick(int status, int position);
    }

    /**
     * Caches a row's child views so getView looks them up once per inflated row.
     */
    private class ViewHolder {
        TextView tv_title, tv_money, tv_time, tv_type, tv_state, tv_btn;
        LinearLayout ll_cx, ll_ts, ll_btn;
        ImageView iv;
    }
}
