/*
 * Shows a menu resource as a tappable list in a bottom sheet. newInstance packs a title and a menu
 * resource id into the arguments, and onViewCreated inflates that menu and hands it to
 * MenuAdapter, which renders one text row per item. Tapping a row passes that item to the target
 * fragment when it implements MenuItem.OnMenuItemClickListener, then dismisses the sheet.
 */
package com.braritia.twiddle.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.braritia.twiddle.R;

public class CustomContextMenu extends BottomSheetDialogFragment {

    RecyclerView menuList;
    TextView title;

    public static CustomContextMenu newInstance(String title, Integer menuResId) {
        CustomContextMenu dialog = new CustomContextMenu();
        Bundle args = new Bundle();
        args.putString("title", title);
        // putInt unboxes menuResId, so a null id throws NullPointerException here.
        args.putInt("menu", menuResId);
        dialog.setArguments(args);
        return dialog;
    }

    void cancel() {
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(getContext(), getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.custom_menu, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments, the title stays as laid out and the list gets no adapter.
        if (getArguments() != null) {
            String menuTitle = getArguments().getString("title","");
            // A missing or empty title hides the header instead of leaving a blank line.
            if (!TextUtils.isEmpty(menuTitle)) {
                this.title.setText(menuTitle);
            } else {
                this.title.setVisibility(View.GONE);
            }

            // Inflate the menu resource into a throwaway PopupMenu to get a Menu instance
            MenuInflater menuInflater = new MenuInflater(getContext());
            // The PopupMenu only supplies an empty Menu to inflate into. It is never shown.
            Menu menu = new PopupMenu(getContext(), null).getMenu();
            menuInflater.inflate(getArguments().getInt("menu"), menu);

            menuList.setAdapter(new MenuAdapter(menu));
        }
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    private class MenuAdapter extends RecyclerView.Adapter {

        private Menu menu;

        public MenuAdapter(Menu menu) {
            this.menu = menu;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.custom_menu_view,
                    parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The root view of the row layout must be a TextView for this cast to work.
            TextView title = (TextView) holder.itemView;
            title.setText(menu.getItem(position).getTitle());
            title.setOnClickListener(view -> {
                // The item is looked up by the holder's adapter position at click time, not by the
                // position captured at bind time. A target fragment that does not implement the
                // listener gets nothing, but the sheet is still dismissed.
                if (getTargetFragment() instanceof MenuItem.OnMenuItemClickListener) {
                    ((MenuItem.OnMenuItemClickListener)getTargetFragment())
                            .onMenuItemClick(menu.getItem(holder.getAdapterPosition()));
                }

                dismiss();
            });
        }

        @Override
        public int getItemCount() {
            return this.menu.size();
        }
    }
}
