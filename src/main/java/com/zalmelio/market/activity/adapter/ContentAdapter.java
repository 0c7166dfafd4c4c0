/*
 * Displays an app's user reviews in a RecyclerView, built from one ContentBean that holds both the
 * review list and the rating summary. The constructor takes the bean's list, getItemCount sizes
 * the RecyclerView from it, and onBindViewHolder fills each row; every row uses the same layout.
 * On position 0 a header block above the review is also shown, with average score, total count and
 * per-star bars. The private helpers format dates, percentages, scores and counts for that
 * binding.
 */
package com.zalmelio.market.activity.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmelio.market.activity.bean.Content;
import com.zalmelio.market.activity.bean.ContentBean;
import com.sjhlx2.vbj.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ViewHolder>{

    /**
     * Starts as an empty list so getItemCount and binding still work when the bean has no reviews.
     */
    private List<Content> list = new ArrayList<>();
    /**
     * Kept for the summary figures read when binding position 0.
     */
    private ContentBean bean;
    public ContentAdapter(ContentBean bean){
        this.bean = bean;
        // bean.getList() must not be null here. A non-empty list is used by reference, not copied.
        if(bean.getList().size()>0){
            list = this.bean.getList();
        }

    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_content_adapter,null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // The visibility is set on both branches because holders are recycled. A holder that
        // showed the header at position 0 can be reused at another position and must hide it
        // again.
        if(i==0){
            viewHolder.titleLayout.setVisibility(View.VISIBLE);
            viewHolder.rating.setStepSize(0.5f);
            viewHolder.rating.setRating((float) bean.getScore());
            viewHolder.contentCount.setText(getContentString(bean.getPointCount()));
            // pb1 shows the five-star bucket and pb5 the one-star bucket. The cast to double
            // avoids integer division. The int cast truncates: 2 of 3 gives 66.67, so the bar
            // shows 66.
            viewHolder.pb1.setProgress((int) ((double)bean.getPoint5Count()/bean.getPointCount()*100));
            viewHolder.pb2.setProgress((int) ((double)bean.getPoint4Count()/bean.getPointCount()*100));
            viewHolder.pb3.setProgress((int) ((double)bean.getPoint3Count()/bean.getPointCount()*100));
            viewHolder.pb4.setProgress((int) ((double)bean.getPoint2Count()/bean.getPointCount()*100));
            viewHolder.pb5.setProgress((int) ((double)bean.getPoint1Count()/bean.getPointCount()*100));

            // The text keeps two decimals, so 2 of 3 reads "66.67%" while the bar beside it shows
            // 66.
            viewHolder.pbPercent1.setText(getPercentString((double)bean.getPoint5Count()/bean.getPointCount()*100));
            viewHolder.pbPercent2.setText(getPercentString((double)bean.getPoint4Count()/bean.getPointCount()*100));
            viewHolder.pbPercent3.setText(getPercentString((double)bean.getPoint3Count()/bean.getPointCount()*100));
            viewHolder.pbPercent4.setText(getPercentString((double)bean.getPoint2Count()/bean.getPointCount()*100));
            viewHolder.pbPercent5.setText(getPercentString((double)bean.getPoint1Count()/bean.getPointCount()*100));

            viewHolder.titleScore.setText(getScoretString(bean.getScore()));
        }else{
            viewHolder.titleLayout.setVisibility(View.GONE);
        }
        // Position 0 shows the header and also the first review.
        Content  content = list.get(i);
        viewHolder.nickName.setText(content.getNickname());

        // updateTime is treated as epoch milliseconds. It is turned into text and parsed back to a
        // long before formatting.
        viewHolder.time.setText(timeslashData(content.getUpdateTime()+""));
        viewHolder.device.setText(content.getDevice());
        viewHolder.content.setText(content.getCommentValue());
        viewHolder.version.setText("版本:"+content.getVersionName());

        // A 0.5 step lets half-star values such as 3.5 display.
        viewHolder.content_rating.setStepSize(0.5f);
        viewHolder.content_rating.setRating((float) content.getPointValue());
    }
    /**
     * Long.valueOf throws NumberFormatException for non-numeric text. The date is formatted in the
     * device's default time zone.
     */
    private String timeslashData(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy/MM/dd");
        long lcc = Long.valueOf(time);
        return sdf.format(new Date(lcc));
    }
    /**
     * Always two decimals: 12.5 becomes "12.50%".
     */
    private String getPercentString(double value){
        DecimalFormat fnum = new  DecimalFormat("0.00");
        return fnum.format(value)+"%";

    }
    /**
     * One decimal place, for example 4.36 becomes "4.4".
     */
    private String getScoretString(double value){
        DecimalFormat fnum = new  DecimalFormat("0.0");
        return fnum.format(value);
    }

    /**
     * Counts below 10000 are shown exactly, e.g. 9999. Larger counts are shown in units of 万 (ten
     * thousand). 20000 gives "2万份评论", and 25000 gives "2万+份评论" because the remainder is non-zero.
     */
    private String getContentString(int value){
        String msg = "";
        if(value<10000){
            msg = value+"份评论";
        }else{
            int couunt = value/10000;
            if(value%10000>0){
                msg = couunt+"万+份评论";
            }else{
                msg = couunt+"万份评论";
            }

        }
        return msg;
    }
    @Override
    public int getItemCount() {
        // A null or empty list yields 0 rows, so the header is not shown either.
        return list != null && list.size()>0 ? list.size():0;
    }

    /**
     * Looks up all header and review views once per inflated row, so binding only sets values.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout titleLayout;
        private RatingBar rating;
        private TextView contentCount;
        private ProgressBar pb1;
        private ProgressBar pb2;
        private ProgressBar pb3;
        private ProgressBar pb4;
        private ProgressBar pb5;
        private TextView pbPercent1;
        private TextView pbPercent2;
        private TextView pbPercent3;
        private TextView pbPercent4;
        private TextView pbPercent5;



        private TextView nickName;
        private TextView time;
        private TextView device;
        private TextView version;
        private TextView content;
        private RatingBar content_rating;


        private TextView titleScore;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleLayout = itemView.findViewById(R.id.title_layout);
            rating =  itemView.findViewById(R.id.rating);
            contentCount= itemView.findViewById(R.id.content_count);
            pb1 = itemView.findViewById(R.id.content_pb1);
            pb2 = itemView.findViewById(R.id.content_pb2);
            pb3 = itemView.findViewById(R.id.content_pb3);
            pb4 = itemView.findViewById(R.id.content_pb4);
            pb5 = itemView.findViewById(R.id.content_pb5);
            pbPercent1 = itemView.findViewById(R.id.pb_percent1);
            pbPercent2 = itemView.findViewById(R.id.pb_percent2);
            pbPercent3 = itemView.findViewById(R.id.pb_percent3);
            pbPercent4 = itemView.findViewById(R.id.pb_percent4);
            pbPercent5 = itemView.findViewById(R.id.pb_percent5);


            // content
            nickName = itemView.findViewById(R.id.nick_name);
            time = itemView.findViewById(R.id.time);
            device = itemView.findViewById(R.id.device);
            version = itemView.findViewById(R.id.version);
            content = itemView.findViewById(R.id.content);
            content_rating = itemView.findViewById(R.id.content_rating);
            titleScore = itemView.findViewById(R.id.title_score);
        }
    }
}
