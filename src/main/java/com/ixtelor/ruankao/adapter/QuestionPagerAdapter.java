/*
 * Builds one ViewPager page per QuestionItem, showing the shared header, the question text and
 * optional asset image, an option list, a hidden analysis section and an "n/total" footer. Pages
 * are inflated fresh in instantiateItem and removed in destroyItem. On an unanswered question,
 * where userAnswer is -1, each option is clickable. The first tap saves the answer to the database
 * and to the shown item, swaps option icons for right or error marks, removes every option's
 * listener, reports the result to the optional AutoAdvanceListener and reveals the analysis.
 * Already answered questions are drawn marked, with the analysis shown.
 */
package com.ixtelor.ruankao.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtelor.ruankao.R;
import com.ixtelor.ruankao.util.LogToFile;
import com.ixtelor.ruankao.activity.QuestionItemActivity;
import com.ixtelor.ruankao.model.ItemInfo;
import com.ixtelor.ruankao.model.QuestionItem;
import com.ixtelor.ruankao.ui.AnswerDetailView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;

public class QuestionPagerAdapter extends PagerAdapter {

    private List<QuestionItem> questions;

    private String headerText;
    private Context context;

    /**
     * Optional; notifyListener skips it while it is null.
     */
    private QuestionItemActivity.AutoAdvanceListener listener;

    /**
     * Indexed by option position 0 to 3, which bounds how many options one question can have.
     */
    private Integer[] answerIconIds = new Integer[] {
            R.drawable.ic_a_1,
            R.drawable.ic_b_1,
            R.drawable.ic_c_1,
            R.drawable.ic_d_1
    };

    /**
     * These replace the letter icons once a question is answered: the right icon goes on the
     * correct option and the error icon goes on a wrong pick.
     */
    private int rightIconRes = R.drawable.ic_right_1;
    private int errorIconRes = R.drawable.ic_error_1;

    public QuestionPagerAdapter(Context context, String headerText) {
        this.context = context;
        this.headerText = headerText;
    }

    public void setQuestions(List<QuestionItem> qs) {
        this.questions = qs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the page view itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is inflated for every instantiation; no page views are reused.
        View view = createPage(position);
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes notifyDataSetChanged, for example after setQuestions, destroy and rebuild every
        // page.
        return POSITION_NONE;
    }

    private View createPage(int position) {
        View itemView = View.inflate(context, R.layout.activity_question_detail_question_container, null);

        TextView headerTextTv = itemView.findViewById(R.id.question_common_header_content);
        headerTextTv.setText(headerText);

        QuestionItem questionItem = questions.get(position);
        bindQuestion(itemView, questionItem);

        TextView footerTextTv = itemView.findViewById(R.id.question_common_footer_content);
        // For example, the third of ten questions shows "3/10".
        footerTextTv.setText((position + 1) + "/" + getCount());

        return itemView;
    }

    // 绑定数据到question detail布局
    private void bindQuestion(View itemView, QuestionItem questionItem) {
        LogToFile.debug(TAG, "questionItem = " + questionItem);

        // The analysis is bound and hidden before the answers, so bindAnswers can show it again
        // for an answered question.
        bindQuestionContent(itemView, questionItem);
        bindAnalysis(itemView, questionItem);
        bindAnswers(itemView, questionItem);
    }

    private void bindQuestionContent(View itemView, QuestionItem questionItem) {
        TextView questionTitleTv = itemView.findViewById(R.id.question_title_tv);
        ImageView questionIllIv = itemView.findViewById(R.id.question_illustration_iv);
        String questionTitle = questionItem.getQuestionTitle();
        String questionImage = questionItem.getQuestionImage();

        questionTitleTv.setText(questionTitle);
        // Null for an empty name or an asset that cannot be opened, which hides the image view.
        Bitmap bitmap = loadImage(questionImage);

        if (bitmap != null) {
            questionIllIv.setVisibility(View.VISIBLE);
            questionIllIv.setImageBitmap(bitmap);
        } else {
            questionIllIv.setVisibility(View.GONE);
        }
    }

    private void bindAnalysis(View itemView, QuestionItem questionItem) {
        TextView tvAnalysisTextView = itemView.findViewById(R.id.question_answer_analysis_tv);
        ImageView ivAnalysisImage = itemView.findViewById(R.id.question_answer_analysis_iv);

        String answerDesc = questionItem.getAnswerDesc();
        String answerDescImage = questionItem.getAnswerDescImage();

        tvAnalysisTextView.setText(answerDesc);
        Bitmap analysisBitmap = loadImage(answerDescImage);
        if (analysisBitmap != null) {
            ivAnalysisImage.setVisibility(View.VISIBLE);
            ivAnalysisImage.setImageBitmap(analysisBitmap);
        } else {
            ivAnalysisImage.setVisibility(View.GONE);
        }

        // Starts hidden; bindAnswers shows it again when the question already has an answer.
        setAnalysisVisible(itemView, false);
    }

    private void bindAnswerItem(ItemInfo source, AnswerDetailView target) {
        ImageView answerIconIv = target.findViewById(R.id.answer_ic_iv);
        TextView answerTextTv = target.findViewById(R.id.answer_text_tv);

        answerTextTv.setText(source.getLabel());
        // The icon is the option letter, or the right or error icon once the question is answered.
        answerIconIv.setImageResource(source.getIconRes());
    }

    private void bindAnswers(final View itemView, final QuestionItem questionItem) {
        final Map<Integer, AnswerDetailView> answers = new LinkedHashMap<>();

        // -1 means not yet answered; any other value is the chosen option's index.
        final int userAnswerIndex = questionItem.getUserAnswer();
        // -1 when the stored right answer is not one of A to D.
        final int rightIndex = parseAnswerIndex(questionItem.getRightAnswer());

        // Each page keeps its own items, since the pager also builds the pages beside this one.
        final List<ItemInfo> answerItems = buildAnswerItems(questionItem);

        LinearLayout answerListLl = itemView.findViewById(R.id.question_answer_list_container);
        for (int index = 0; index < answerItems.size(); index++) {
            final AnswerDetailView answerItem = (AnswerDetailView) View.inflate(context, R.layout.activity_question_answer_list, null);
            bindAnswerItem(answerItems.get(index), answerItem);

            // The shared click code reads this id to know which option was tapped.
            answerItem.setAnswerId(index);

            // Only unanswered questions get listeners; answered ones are for display only.
            if (userAnswerIndex == -1) {
                answerItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int answerId = -1;
                        if (v instanceof AnswerDetailView) {
                            answerId = ((AnswerDetailView) v).getAnswerId();
                        }

                        // answerId stays -1 when the clicked view is not an AnswerDetailView, and
                        // the tap is ignored.
                        if (answerId == -1) {
                            return;
                        }

                        LogToFile.debug(TAG, "onClick answerId = " + answerId);

                        // Saving also updates the shown item, so a page rebuilt later from the
                        // same list draws the answer; refreshAnswerIcons then removes the
                        // listeners, so a second tap cannot save again.
                        saveUserAnswer(questionItem, rightIndex, answerId);
                        refreshAnswerIcons(rightIndex, answerId, answerItems, answers);
                        // For example, right answer "B" gives rightIndex 1, so tapping option 1
                        // reports true.
                        notifyListener(rightIndex == answerId);
                        setAnalysisVisible(itemView, true);
                    }
                });
            }

            // Keyed by option index so refreshAnswerIcons can reach the correct and chosen option
            // views.
            answers.put(index, answerItem);

            answerListLl.addView(answerItem);
        }


        if (userAnswerIndex != -1) {
            setAnalysisVisible(itemView, true);
        }
    }

    private void notifyListener(boolean isRightAnswer) {
        if (listener != null) {
            listener.onAnswered(isRightAnswer);
        }
    }

    /**
     * Marks the correct option with the right icon and a different chosen option with the error
     * icon. Both the ItemInfo icon ids and the visible icons change, so a rebuilt page shows the
     * same state. With no right option (correctIndex -1) the chosen one is only marked wrong.
     */
    private void refreshAnswerIcons(int correctIndex, int currentIndex, List<ItemInfo> answerItems, Map<Integer, AnswerDetailView> answers) {

        // For example, with correct 1 and tapped 2, option 1 gets the right icon and option 2 the
        // error icon; with tapped 1, only option 1 changes.
        if (currentIndex != -1) {
            ImageView answerIcon;
            if (correctIndex != -1) {
                answerItems.get(correctIndex).setIconRes(rightIconRes);
                answerIcon = answers.get(correctIndex).findViewById(R.id.answer_ic_iv);
                answerIcon.setImageResource(rightIconRes);
            }

            if (correctIndex != currentIndex) {
                answerItems.get(currentIndex).setIconRes(errorIconRes);
                answerIcon = answers.get(currentIndex).findViewById(R.id.answer_ic_iv);
                answerIcon.setImageResource(errorIconRes);
            }
        }

        // With every listener cleared, the question can be answered only once on this page.
        for (int i = 0; i < answerItems.size(); i++) {
            answers.get(i).setOnClickListener(null);
        }
    }

    private void setAnalysisVisible(View itemView, boolean visible) {
        LinearLayout analysisLl = itemView.findViewById(R.id.question_answer_analysis_ll);
        // GONE also removes the section's space from the layout.
        analysisLl.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Writes the answer to the database and to the shown question, the page's own entry of the
     * in-memory list. isError is only ever set to 1 here.
     */
    private void saveUserAnswer(QuestionItem shownItem, int correctIndex, int userAnswerIndex) {
        // The shown item's id must match a stored row; only the reloaded row's answer fields are
        // changed before saving.
        QuestionItem questionItem = LitePal.find(QuestionItem.class, shownItem.getId());
        questionItem.setUserAnswer(userAnswerIndex);
        shownItem.setUserAnswer(userAnswerIndex);
        if (correctIndex != userAnswerIndex) {
            questionItem.setIsError(1);
            shownItem.setIsError(1);
        }
        // Only the reloaded copy is written to the database; shownItem changes only in memory.
        questionItem.save();
    }

    private static final String TAG = "QuestionPagerAdapter";

    // 加载试题资源
    private Bitmap loadImage(String image) {
        LogToFile.debug(TAG, "getAssetsImage image = " + image);
        if (TextUtils.isEmpty(image)) {
            return null;
        }

        // Names joined with "######" hold several images and only the first is loaded, so
        // "a.png######b.png" loads "a.png"; a string made only of separators splits to nothing and
        // is tried whole.
        if (image.contains("######")) {
            String[] images = image.split("######");
            if (images.length > 0) {
                image = images[0];

                LogToFile.debug(TAG, "getAssetsImage imageFile = " + image);

                return loadAssetBitmap(image);
            }
        }
        return loadAssetBitmap(image);
    }

    /**
     * Opens the name as an asset path. A file that cannot be opened prints the exception and
     * returns null, and BitmapFactory returns null for data it cannot decode. The stream is closed
     * after decoding.
     */
    public Bitmap loadAssetBitmap(String fileName) {
        AssetManager assetManager = context.getAssets();

        InputStream is = null;
        try {
            is = assetManager.open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (is == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // 解析正确答案
    private int parseAnswerIndex(String rightAnswer) {
        // Case-insensitive, so "b" and "B" both give 1; anything else, including null, gives -1.
        if ("A".equalsIgnoreCase(rightAnswer)) {
            return 0;
        } else if ("B".equalsIgnoreCase(rightAnswer)) {
            return 1;
        } else if ("C".equalsIgnoreCase(rightAnswer)) {
            return 2;
        } else if ("D".equalsIgnoreCase(rightAnswer)) {
            return 3;
        }
        return -1;
    }

    // 返回正确答案选项和用户选中的答案选项
    private List<ItemInfo> buildAnswerItems(QuestionItem questionItem) {

        List<ItemInfo> answerList = new ArrayList<>();

        // Each "######"-separated segment becomes one option, in stored order.
        String[] answers = getSplitString(questionItem.getAnswerList());
        int correctAnswer = parseAnswerIndex(questionItem.getRightAnswer());
        int userAnswer = questionItem.getUserAnswer();

        // Option i gets letter icon answerIconIds[i], so its position matches the 0-to-3 answer
        // index.
        for (int i = 0, len = answers.length; i < len; i++) {
            boolean isCorrect = i == correctAnswer;
            boolean isSelected = i == userAnswer;

            ItemInfo model = new ItemInfo(answers[i], answerIconIds[i], isCorrect, isSelected);
            answerList.add(model);
        }

        // 修改选项的图标
        if (userAnswer != -1) {
            // Applies the same marking as refreshAnswerIcons, so a page rebuilt after answering
            // matches what the tap drew.
            if (correctAnswer != -1) {
                answerList.get(correctAnswer).setIconRes(rightIconRes);
            }

            if (correctAnswer != userAnswer) {
                answerList.get(userAnswer).setIconRes(errorIconRes);
            }
        }

        return answerList;
    }

    /**
     * Returns no options for null or empty input.
     */
    private String[] getSplitString(String answerList) {
        LogToFile.debug(TAG, "getSplitString = " + answerList);
        if (TextUtils.isEmpty(answerList)) {
            return new String[0];
        }
        // For example, "x######y######z" gives three options.
        return answerList.split("######");
    }

    /**
     * notifyListener reads this field at tap time, so a listener set after the pages exist still
     * gets results.
     */
    public void setListener(QuestionItemActivity.AutoAdvanceListener listener) {
        this.listener = listener;
    }

}
