/*
 * Fills a RecyclerView with itemItem entries, inflating rec_item for each row and binding its
 * title and description from the entry at that row's position. The adapter keeps the list it was
 * given and reads that same list on every bind and count.
 */
package competition.action.optimalsolutionjo.com.competitionaction.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.item.itemItem;

import java.util.List;

public class itemAdapter extends RecyclerView.Adapter<itemAdapter.itemHelper> {

    private List<itemItem> data;
    private LayoutInflater inf;
    private Context cnx;

    public static final String TAG = "RECITEMADP";


    public itemAdapter(Context cnx, List<itemItem> data) {
        this.cnx = cnx;
        this.data = data;
        this.inf = LayoutInflater.from(this.cnx);
    }

    @Override
    public itemHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row's layout params resolve against the
        // RecyclerView, which attaches the row itself.
        View parView = inf.inflate(R.layout.rec_item, parent, false);
        return new itemHelper(parView);
    }

    @Override
    public void onBindViewHolder(itemHelper holder, int position) {
        // RecyclerView only binds positions from 0 to getItemCount() - 1, and getItemCount returns
        // data.size(), so this lookup stays in range.
        itemItem curr = data.get(position);
        
        // Only rows whose type is the string "0" get their text bound. Rows of any other type
        // show empty texts, also in a holder recycled from a bound row.
        if (curr.type.equals("0")) {

            holder.Title.setText(curr.getTitle());
            holder.Text.setText(curr.getText());

            if (curr.getText().equals("")) {
            }
        } else {
            holder.Title.setText("");
            holder.Text.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the row's views once per holder, so that each bind only sets text.
     */
    class itemHelper extends RecyclerView.ViewHolder {

        private TextView Title, Text;
        private View cont;

        public itemHelper(View itemView) {
            super(itemView);

            this.Title = itemView.findViewById(R.id.item_rec_title);
            this.Text = itemView.findViewById(R.id.item_rec_desc);
            this.cont = itemView.findViewById(R.id.item_rec_root);
        }
    }
}
