/*
 * Edits the user's list of reasons of one type. initResources copies the reasons from the
 * arguments into a local list and shows them in a RecyclerView whose rows each carry a remove
 * control. The add button opens EditReasonsAddDialog, whose result goes to addReason. addReason
 * and removeReason change the local list only after the server accepts the change, and then call
 * changed, which redraws and tells the save listener.
 */
package com.zenredor.menu.profile.reasons;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.MessageReturn;
import com.zenredor.util.retrofit.models.Reason;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * My reasons of one type ("interested_in" or "looking_to_meet"; args "title", "type", "reasons"):
 * each row removes its reason, the add button asks for a new one (EditReasonsAddDialog). Every
 * change saved on the server is told to the save listener.
 */
public class EditReasonsListFragment extends BaseFragmentNew {

    public interface SaveClickListener {
        void didClickSave();
    }

    private SaveClickListener saveClickListener;
    /**
     * The list shown by the adapter. It changes only after a server call succeeds, so it follows
     * what the server holds.
     */
    private final List<Reason> reasons = new ArrayList<>();
    private String type;
    private ReasonsAdapter adapter;

    public void setOnSaveClickListener(SaveClickListener listener) {
        this.saveClickListener = listener;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_edit_reasons_list;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initResources(View view) {
        type = getArguments().getString("type");
        // Cleared first so that building the view again on the same instance doesn't add the
        // argument's reasons twice.
        reasons.clear();
        List<? extends Reason> given = (List<? extends Reason>) getArguments().getSerializable("reasons");
        // A missing "reasons" argument gives an empty list rather than a NullPointerException.
        reasons.addAll(given == null ? Collections.<Reason>emptyList() : given);
        ((TextView) view.findViewById(R.id.reasons_title_tv)).setText(getArguments().getString("title"));
        view.findViewById(R.id.reasons_back).setOnClickListener(v -> getMainFragmentActivity().popBackStack());
        RecyclerView list = view.findViewById(R.id.reasons_rv);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ReasonsAdapter();
        list.setAdapter(adapter);
        Button add = view.findViewById(R.id.reasons_add_btn);
        add.setText(App.data.getTranslation().utilAdd);
        add.setOnClickListener(v -> {
            EditReasonsAddDialog dialog = new EditReasonsAddDialog(getContext(), type);
            dialog.setOnAddReasonListener(this::addReason);
            dialog.show();
        });
    }

    @Override
    public void setFragment() {
    }

    private void addReason(String name) {
        // The new reason is sent as a one-entry map {"name": name}. Failure statuses are ignored
        // silently; only network failures are shown.
        RetrofitApi.getInstance().getApiInterface().postReason(type, Collections.singletonMap("name", name)).enqueue(new Callback<BaseModel<Reason>>() {
            @Override
            public void onResponse(Call<BaseModel<Reason>> call, Response<BaseModel<Reason>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The server's returned Reason is stored rather than the typed name, so the
                    // entry carries the id that removeReason needs later.
                    reasons.add(response.body().data);
                    changed();
                }
            }

            @Override
            public void onFailure(Call<BaseModel<Reason>> call, Throwable t) {
                showAndLogError(t);
            }
        });
    }

    private void removeReason(final Reason reason) {
        RetrofitApi.getInstance().getApiInterface().deleteReason(type, reason.getId()).enqueue(new Callback<BaseModel<MessageReturn>>() {
            @Override
            public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                if (response.isSuccessful()) {
                    // Removes the matching entry only after the server confirmed the delete.
                    reasons.remove(reason);
                    changed();
                }
            }

            @Override
            public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                showAndLogError(t);
            }
        });
    }

    private void changed() {
        // The list still changes while the view is gone, but there is nothing to redraw then; the
        // save listener is told either way.
        if (getView() != null) {
            adapter.notifyDataSetChanged();
        }
        if (saveClickListener != null) {
            saveClickListener.didClickSave();
        }
    }

    private class ReasonsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough
            // because views are looked up on each bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reason, parent, false)) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final Reason reason = reasons.get(position);
            ((TextView) holder.itemView.findViewById(R.id.item_reason_name_tv)).setText(reason.getName());
            // Captures the Reason itself rather than the position, so a tap removes the right item
            // even after the list shifts.
            holder.itemView.findViewById(R.id.item_reason_remove_iv).setOnClickListener(v -> removeReason(reason));
        }

        @Override
        public int getItemCount() {
            return reasons.size();
        }
    }
}
