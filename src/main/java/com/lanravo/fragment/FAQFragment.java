package com.lanravo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.base.BaseHomeFragment;

/**
 * Frequently asked questions, one page per question: tapping a question opens or closes its
 * answer. A page title given by the caller opens that page at once. Contact us at the bottom goes
 * back to the help menu's contact flow, when one was given.
 */
public class FAQFragment extends BaseHomeFragment {

    private HelpFragment.ContactLanraVoListener mContactListener;
    private String mInitialPageTitle;

    public FAQFragment() {
    }

    void setContactLanraVoListener(HelpFragment.ContactLanraVoListener aListener) {
        mContactListener = aListener;
    }

    /**
     * @param aTitle the title of the page to open first; it is also the screen's title
     */
    public void setInitialPageTitle(String aTitle) {
        mInitialPageTitle = aTitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);

        LinearLayout pages = byId(view, R.id.skz_faq_pages);
        String[] questions = getResources().getStringArray(R.array.skz_faq_questions);
        String[] answers = getResources().getStringArray(R.array.skz_faq_answers);
        for (int i = 0; i < questions.length; i++) {
            View page = inflater.inflate(R.layout.faq_page_item, pages, false);
            TextView question = byId(page, R.id.skz_faq_page_title);
            final TextView answer = byId(page, R.id.skz_faq_page_text);
            question.setText(questions[i]);
            answer.setText(answers[i]);
            answer.setVisibility(questions[i].equals(mInitialPageTitle) ? View.VISIBLE : View.GONE);
            question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View aView) {
                    answer.setVisibility(answer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
            pages.addView(page);
        }

        View contact = byIdWithClick(view, R.id.skz_faq_contact, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                mContactListener.onContactLanraVo();
            }
        });
        contact.setVisibility(mContactListener != null ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public String getTitle() {
        return mInitialPageTitle != null ? mInitialPageTitle : getString(R.string.skz_help_faq);
    }
}
