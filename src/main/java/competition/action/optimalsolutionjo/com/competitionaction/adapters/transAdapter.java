/*
 * Shows transaction rows whose values come from a SparseArray of transItem keyed by row position.
 * Each transHelper gets the item's type, amount, end balance, date and detail strings in its
 * matching text views. Keys are expected to run from 0 to size minus one, because getItemCount
 * returns the array's size and binding looks up the key equal to the position.
 */
package competition.action.optimalsolutionjo.com.competitionaction.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.item.transItem;

public class transAdapter extends RecyclerView.Adapter<transAdapter.transHelper> {
    private final Context cnx;
    private final SparseArray<transItem> data;
    private LayoutInflater inf;

    public transAdapter(Context cnx, SparseArray<transItem> data){
        this.cnx=cnx;
        this.data=data;
        try{
            inf=LayoutInflater.from(this.cnx);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * If inflating trans_item throws, the error is printed and null is returned instead of a
     * holder.
     */
    @Override
    public transHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        try{
            View v=inf.inflate(R.layout.trans_item,parent,false);
            return new transHelper(v);
        }catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    @Override
    public void onBindViewHolder(transHelper holder, int position) {
        try{
            // A position with no key gives a null item; the exception that follows is printed and
            // the row keeps whatever text its views already had.
            transItem item=data.get(position);
            // The type is set in its own try, so a failure there still lets the amount, balance,
            // date and detail be filled.
            try{
                holder.transCheckOu.setText(item.getType());
            }catch (Exception e) {
                e.printStackTrace();
            }
            holder.transAmmount.setText(item.getAmount_credit());
            holder.transEnd.setText(item.getEnd_balance());
            holder.transDate.setText(item.getDate());
            holder.transDetails.setText(item.getDetail());
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class transHelper extends RecyclerView.ViewHolder {
        private TextView checkOutBy;
        private TextView transCheckOu;
        private TextView transDetails;
        private TextView transAmmount;
        private TextView transEnd;
        private TextView transDate;

        public transHelper(View itemView) {
            super(itemView);
            //initialize views
            transCheckOu=itemView.findViewById(R.id.transCheckOu);
            transDetails=itemView.findViewById(R.id.transDetails);
            transAmmount=itemView.findViewById(R.id.transAmmount);
            transEnd=itemView.findViewById(R.id.transEnd);
            transDate=itemView.findViewById(R.id.transDate);
        }

    }
}
