/*
 * Binds a list of account menu entries, each a pair of label string resource id and icon resource
 * id, into themed rows that can show a count badge. The constructor seeds a zero count for every
 * label id, updateBadgeCount changes that map, and onBindViewHolder reads it, so a new count shows
 * only when the row is bound again. Each bind restyles the row from ThemeStyleManager, fills in
 * icon and label, and gives help-entry labels fixed view ids so they can be found by id.
 */
package com.lanravo.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanravo.R;
import com.lanravo.util.AutoResizeTextView;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;
import com.lanravo.widget.FontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountMenuRecyclerAdapter extends RecyclerView.Adapter<AccountMenuRecyclerAdapter.ViewHolder> {

    /**
     * Looks up the row's child views once per inflated row; the row's root view itself must be a
     * LinearLayout for the first cast.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout itemViewBackground;
        final LinearLayout btnBackground;
        final ImageView itemImage;
        final FontTextView itemText;
        final FrameLayout itemBadge;
        final AutoResizeTextView itemBadgeText;

        ViewHolder(View itemView) {
            super(itemView);
            itemViewBackground = (LinearLayout) itemView;
            btnBackground = (LinearLayout) itemView.findViewById(R.id.account_item_background_container);
            itemImage = (ImageView) itemView.findViewById(R.id.account_menu_button_image);
            itemText = (FontTextView) itemView.findViewById(R.id.account_menu_button_text);
            itemBadge = (FrameLayout) itemView.findViewById(R.id.account_menu_badge);
            itemBadgeText = (AutoResizeTextView) itemView.findViewById(R.id.account_menu_badge_text);
        }
    }

    /**
     * Pairs of (label string resource id, icon drawable resource id); the first value also keys
     * badgeCounts, so two entries with the same label share one count.
     */
    private List<Pair<Integer, Integer>> itemList;

    private Context context;

    private Map<Integer, Integer> badgeCounts;

    /**
     * Indexed by adapter position; holds the first holder bound at each position, padded with
     * nulls as positions grow.
     */
    private final ArrayList<ViewHolder> itemViewHolders;

    /**
     * Original layout width of each label view, captured before a badge can switch it to
     * WRAP_CONTENT, so it can be restored when the badge goes away.
     */
    private final Map<FontTextView, Integer> labelWidths = new HashMap<>();

    public AccountMenuRecyclerAdapter(Context context, List<Pair<Integer, Integer>> itemsList) {
        super();
        this.context = context;
        itemList = itemsList;
        badgeCounts = new HashMap<>();
        // Every listed label starts at zero, so the unboxing in onBindViewHolder finds a key for
        // each of these items.
        for (Pair<Integer, Integer> pair : itemsList) {
            badgeCounts.put(pair.first, 0);
        }
        itemViewHolders = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.account_menu_listitem, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Pads with nulls up to the position, e.g. binding position 3 into an empty list adds four
        // slots before set is called.
        while (itemViewHolders.size() <= position) {
            itemViewHolders.add(null);
        }
        // A holder recycled into a position that already has an entry does not replace it.
        if (itemViewHolders.get(position) == null) {
            itemViewHolders.set(position, holder);
        }

        final Pair<Integer, Integer> menuItem = itemList.get(position);

        final LinearLayout itemView = holder.itemViewBackground;
        final LinearLayout btnBackground = holder.btnBackground;
        final ImageView itemImage = holder.itemImage;
        final FontTextView itemText = holder.itemText;
        final FrameLayout itemBadge = holder.itemBadge;
        final AutoResizeTextView itemBadgeText = holder.itemBadgeText;

        int badgeCount = badgeCounts.get(menuItem.first);
        setItemViewTheme(itemView, btnBackground, itemImage, itemText, itemBadge, itemBadgeText, badgeCount);

        itemImage.setImageResource(menuItem.second);
        itemText.setText(menuItem.first);
        // Recycled holders can carry an id set for another entry, so every label that is not one
        // of these help entries gets the layout's own id back.
        if (menuItem.first == R.string.skz_help_reset_tutorial) {
            itemText.setId(R.id.RESET_TUTORIALS);
        } else if (menuItem.first == R.string.skz_help_game_tutorial) {
            itemText.setId(R.id.VIEW_GAME_TUTORIAL);
        } else if (menuItem.first == R.string.skz_help_faq) {
            itemText.setId(R.id.FAQS);
        } else if (menuItem.first == R.string.skz_help_contact) {
            itemText.setId(R.id.CONTACT_US);
        } else if (menuItem.first == R.string.skz_help_support_messages) {
            itemText.setId(R.id.SUPPORT_MESSAGES);
        } else {
            itemText.setId(R.id.account_menu_button_text);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    private void setItemViewTheme(LinearLayout itemView, LinearLayout btnBackground, ImageView itemImage, FontTextView itemText,
                                  FrameLayout itemBadge, AutoResizeTextView itemBadgeText, int badgeCount) {
        //set primary background and tertiary opacity for main background
        int viewPrimaryColorWithOpacity = LanravoStyleManager.applyOpacityToHexColor(ThemeStyleManager.getViewPrimaryColor(), ThemeStyleManager.getOpacityTertiary());
        int c1[] = {viewPrimaryColorWithOpacity, viewPrimaryColorWithOpacity};
        GradientDrawable bgDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, c1);
        bgDrawable.setCornerRadius(10);
        itemView.setBackground(bgDrawable);

        //set item background
        btnBackground.setBackground(ThemeStyleManager.getBtnGradientTwo());

        //apply font and text color 2
        Typeface textTypeface = ThemeStyleManager.getFontSecondary(context);
        itemText.setTypeface(textTypeface);
        itemBadgeText.setTypeface(textTypeface);
        int textColor = ThemeStyleManager.getBtnTextColorTwo();
        itemText.setTextColor(textColor);
        itemBadgeText.setTextColor(textColor);
        itemImage.setColorFilter(textColor);

        String messageBadgeCount = String.valueOf(badgeCount);
        messageBadgeCount = messageBadgeCount.equals("null") ? "0" : messageBadgeCount;
        Integer countInt = Integer.parseInt(messageBadgeCount);
        // Counts above nine show as "9+", e.g. 12 becomes "9+" while 3 stays "3".
        if (countInt > 9) {
            messageBadgeCount = "9+";
        }
        itemBadgeText.setText(messageBadgeCount);
        // Hiding the badge and restoring the stored label width first means a row that had a badge
        // and now has 0 returns to its original width.
        itemBadge.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = itemText.getLayoutParams();
        if (!labelWidths.containsKey(itemText)) {
            labelWidths.put(itemText, layoutParams.width);
        }
        layoutParams.width = labelWidths.get(itemText);
        // With a positive count the badge shows and the label shrinks to its text so the badge
        // fits beside it.
        if(badgeCount > 0) {
            itemBadge.setVisibility(View.VISIBLE);
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        itemText.setLayoutParams(layoutParams);
    }

    /**
     * Only stores the count; the row shows it after the adapter binds that position again.
     */
    protected void updateBadgeCount(int id, int badgeCount) {
        badgeCounts.put(id, badgeCount);
    }
}
