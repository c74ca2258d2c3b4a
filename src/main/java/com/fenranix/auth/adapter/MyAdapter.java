/*
 * Shows payment items as tappable rows followed by one trailing warning row, and passes a tapped
 * row's payment link and IAB model to a registered listener. The warning row always sits at the
 * position equal to the list size, which both getItemCount and getItemViewType rely on. setData
 * must run before the list is laid out, because the item count reads the stored list, and
 * setOnClickListener must run before a row is tapped.
 */
package com.fenranix.auth.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenranix.auth.R;
import com.fenranix.auth.api.response.PaymentItem;
import com.fenranix.auth.model.IabModel;

import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private static final int WARNING = 2;
  private static final int ITEM_BTN = 1;
  private List<PaymentItem> paymentModelList;
  private Context mContext;
  private OnClickListener onClickListener;

  public interface OnClickListener {
    void onClick(String link, @NonNull IabModel iabModel);
  }

  public MyAdapter(Context context) {
    this.mContext = context;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
    // ITEM_BTN inflates the item row layout; any other type, in practice WARNING, inflates the
    // description layout.
    return viewType == ITEM_BTN
        ? new PaymentItemHolder(
        LayoutInflater.from(mContext).inflate(R.layout.item_layout, viewGroup, false))
        : new WarningDescriptionHolder(
            LayoutInflater.from(mContext)
            .inflate(R.layout.description_layout, viewGroup, false));
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
    // Item holders are only created for positions below the list size, so get(position) stays in
    // range here.
    if(viewHolder instanceof PaymentItemHolder){
      PaymentItemHolder holder = (PaymentItemHolder) viewHolder;
      final PaymentItem item = paymentModelList.get(position);
      holder.itemDescription.setText(item.getPaymentName());
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The listener field is read at tap time, so a listener set after binding still receives
          // clicks.
          onClickListener.onClick(item.getPaymentLink(), item.getIabModel());
        }
      });
    }else {
      WarningDescriptionHolder holder = (WarningDescriptionHolder) viewHolder;
      holder.warningTextView.setText("※ 低於實際購買商品金額，將依照遊戲比值自動轉換成等值遊戲幣。" +
          "\n※ 儲值高於商品價格時，剩餘金額將依照比值自動轉成等值遊戲幣。");
    }
  }

  @Override
  public int getItemCount() {
    // One extra row holds the warning. For example, 3 items give 4 rows, with items at 0 to 2 and
    // the warning at 3, and an empty list gives a single warning row.
    return paymentModelList.size() + 1;
  }

  @Override
  public int getItemViewType(int position) {
    // With 3 items, position 3 is WARNING and positions 0 to 2 are ITEM_BTN.
    return position == paymentModelList.size() ? WARNING : ITEM_BTN;
  }

  public void setData(List<PaymentItem> paymentModels) {
    // The list is kept by reference, so later changes to it show only after another setData or
    // notify call.
    this.paymentModelList = paymentModels;
    notifyDataSetChanged();
  }

  public void setOnClickListener(OnClickListener onClickListener){
    this.onClickListener = onClickListener;
  }

  class PaymentItemHolder extends RecyclerView.ViewHolder {

    private TextView itemDescription;

    public PaymentItemHolder(@NonNull View itemView) {
      super(itemView);
      itemDescription = itemView.findViewById(R.id.item_text);

    }
  }

  class WarningDescriptionHolder extends RecyclerView.ViewHolder {

    private TextView warningTextView;

    public WarningDescriptionHolder(@NonNull View itemView) {
      super(itemView);
      warningTextView = itemView.findViewById(R.id.warningTextView);
    }
  }
}
