package com.ixtelor.ruankao.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.ixtelor.ruankao.model.CategoryItem;
import com.ixtelor.ruankao.model.CategoryType;
import com.ixtelor.ruankao.model.DbInitModel;
import com.ixtelor.ruankao.model.QuestionItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.litepal.LitePal;

public class DatabaseInitUtil {
    private Context context;
    /**
     * Cached from the context once; it is used for every asset listing and every file that is
     * opened.
     */
    private AssetManager assets;

    public DatabaseInitUtil(Context context) { //构造方法；
        this.context = context;
        this.assets = this.context.getAssets();
    }

    public void initDatabase() { //这个方法是主；
        LogToFile.debug("DatabaseInitUtil", "initDbData");
        // All four steps run in order on one pool thread. initQuestions reads back with findAll
        // the items that initCategories just saved, and the flag is written only after both have
        // finished.
        ExecutorsUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                clearDb();      //要删掉目前数据库
                initCategories();   //初始化期数；
                initQuestions();    //初始化每期题目
                saveInitFlag();     //更新标记写入数据库；
            }
        });
    }

    private void clearDb() { //清理数据库方法；有一个标志位；
        LogToFile.debug("DatabaseInitUtil", "clearDb");

        LitePal.deleteAll(CategoryType.class); //清空类型
        LitePal.deleteAll(CategoryItem.class); //清空期数
        LitePal.deleteAll(QuestionItem.class); //清空题目
        // Deleting the flag as well means that a rebuild which stops before saveInitFlag leaves no
        // flag behind.
        LitePal.deleteAll(DbInitModel.class);  //清空标志位；
    }

    private void saveInitFlag() { //写入标志位
        LogToFile.debug("DatabaseInitUtil", "initDbSuccess");
        new DbInitModel(1).save(); // 这样繁琐的保存在数据库；
    }

    private void initQuestions() { //初始化每期的题目方法；
        LogToFile.debug("DatabaseInitUtil", "initQuestion");

        // After clearDb this finds only the items that initCategories saved in the same run.
        for (CategoryItem categoryItem : LitePal.findAll(CategoryItem.class)) {  //查出来全部
            LogToFile.debug("DatabaseInitUtil", "initQuestion item = " + categoryItem);

            String assetsFile = categoryItem.getAssetsFile();   //题目所在的文件
            if (TextUtils.isEmpty(assetsFile)) {
                continue;
            }

            LogToFile.debug("DatabaseInitUtil", "initQuestion assetsFile = " + assetsFile);
            List<QuestionItem> questionItems = parseQuestions(assetsFile);
            // Only an item that gets at least one parsed question is saved again with its question
            // list; otherwise it stays without questions.
            if (questionItems != null && questionItems.size() != 0) {
                categoryItem.setQuestionItems(questionItems);
                categoryItem.save();
            }
        }
    }

    // parseFile 是题目文件在assets中的路径，图片放在 image/parseFile 下
    private String[] listQuestionImages(String parseFile) {
        // Returns null when the listing throws IOException; getQuestionImage treats null and an
        // empty array alike as meaning no images.
        String path = "image" + "/" + parseFile;
        LogToFile.debug("DatabaseInitUtil", "getQuestionImageFiles path = " + path);

        String[] imgFiles = null;
        try {
            imgFiles = assets.list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imgFiles;
    }

    /**
     * Runs a small state machine over the non-blank lines. In state 0 a line like "12、…" sets the
     * question number, a line like "A、…" adds an option, and every other line joins the stem. A
     * line starting with 解析 switches to state 1, where lines join the analysis. A 参考答案： line
     * closes the question. Each item is saved as soon as it is built, and the list of all items
     * built is returned.
     */
    private List<QuestionItem> parseQuestions(String parseFile) { //分析每个文本
        LogToFile.debug("DatabaseInitUtil", "getQuestionItems assetsFile = " + parseFile);

        List<QuestionItem> questionItems = new ArrayList<>();
        String[] imageFileNames = listQuestionImages(parseFile); //获得一个文件下所有图片
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(assets.open(parseFile)));

            int no = -1; //no代表题的序号
            String strAnswerList = ""; //回答选项
            String strQuestion = ""; //问题

            // An incomplete question is skipped at its 参考答案 line, and parsing goes on with the next.
            int state = 0; // 0表示初始出题的时候；1代表正在记录描述
            // The 解析 marker line itself is skipped at the state change, so this header stands in
            // for it at the top of every analysis.
            String strQuestionDesc = "解析\n";
            String strAllAnswer = ""; //答案

            String line = "";
            while ((line = reader.readLine()) != null) { //读取每行
                if (TextUtils.isEmpty(line)) { //每行为空的时候
                    continue;
                }

                if (isAnalysisLine(line)) {
                    state = 1; //只有出现了解析这两个字，才能将状态位调整
                    continue;
                }

                if (isAnswerLine(line)) { //如果是答案行，就生成一道题
                    // The answer line is also appended, so a stored analysis ends with its
                    // reference-answer line.
                    strQuestionDesc += line + "\n";
                    // For example "参考答案：B" gives "B".
                    strAllAnswer = line.replaceFirst("参考答案：", "").trim(); //截取到了答案

                    LogToFile.debug("DatabaseInitUtil", "no = " + no);
                    LogToFile.debug("DatabaseInitUtil", "questionTitle = " + strQuestion);
                    LogToFile.debug("DatabaseInitUtil", "questionDesc = " + strQuestionDesc);
                    LogToFile.debug("DatabaseInitUtil", "rightAnswer = " + strAllAnswer);
                    LogToFile.debug("DatabaseInitUtil", "answerList = " + strAnswerList);

                    if (no <= 0 || TextUtils.isEmpty(strQuestion) || TextUtils.isEmpty(strAnswerList) || TextUtils.isEmpty(strAllAnswer)) {
                        // 信息不完整则跳过这道题
                        LogToFile.debug("DatabaseInitUtil", "getQuestionItems empty");
                        strQuestion = "";
                        strAnswerList = "";
                        strQuestionDesc = "解析\n";
                        state = 0;
                        continue;
                    }

                    // Images are matched by question number, so they are found only when no is
                    // positive.
                    String strAnswerDescImage = getQuestionImage(no, parseFile, imageFileNames, IMAGE_TYPE_DESC);
                    String strQuestionImage = getQuestionImage(no, parseFile, imageFileNames, IMAGE_TYPE_TITLE);
                    String strAnswerListImage = getQuestionImage(no, parseFile, imageFileNames, IMAGE_TYPE_ANSWER_LIST);
                    QuestionItem questionItem = new QuestionItem(no, strQuestion, strQuestionDesc, strAllAnswer, strAnswerList);
                    questionItem.setAnswerDescImage(strAnswerDescImage);
                    questionItem.setAnswerListImage(strAnswerListImage);
                    questionItem.setQuestionImage(strQuestionImage);
                    questionItem.save();

                    questionItems.add(questionItem); //加入一个考题
                    strQuestion = ""; //回归默认值；
                    strAnswerList = "";
                    strQuestionDesc = "解析\n";
                    state = 0;

                } else if (state == 1) { //state1代表在读取备注信息
                    strQuestionDesc += line + "\n"; //每读一行加一行；
                    continue;

                } else if (state == 0) { // 出题状态；
                    // A number line such as "12、题干" both sets no to 12 and, because it is not an
                    // option, is added to the stem at the else branch below.
                    String strSerialNumber = parseQuestionNo(line); //看看是否在读取序号，应该是数字+、
                    if (!TextUtils.isEmpty(strSerialNumber)) {
                        // A digit run too large for an int throws NumberFormatException; the outer
                        // catch then ends parsing and keeps the items built so far.
                        no = Integer.parseInt(strSerialNumber); //读出来序号；
                    }

                    String oneAnswerChoice = parseAnswerOption(line); //看看是否在读取a的那种
                    if (!TextUtils.isEmpty(oneAnswerChoice)) { //读出回答选项；
                        // Options "A、x" and "B、y" give "x######y######", with a trailing
                        // separator.
                        strAnswerList += oneAnswerChoice + "######"; //选项之间用######隔开；
                    } else {
                        strQuestion += line + "\n";
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {

                }
            }
        }

        return questionItems;
    }

    /**
     * These select which name prefix getQuestionImage matches: "<no>_title", "<no>_answer_desc" or
     * "<no>_answer_list".
     */
    private static final int IMAGE_TYPE_TITLE = 0; //三个图片
    private static final int IMAGE_TYPE_DESC = 1;
    private static final int IMAGE_TYPE_ANSWER_LIST = 2;

    /**
     * Builds a path from the image name that starts with the prefix for this number and type; if
     * several names match, the last one in the array wins, and no match gives "". For example, no
     * 3 with file pm/2019.05 and name 3_title.png gives "image/pm/2019.05/3_title.png######". The
     * underscore keeps no 1 from matching "12_title".
     */
    private String getQuestionImage(int no, String parseFile, String[] imageFileNames, int imageType) { //得到一个图片的路径
        String path = "image" + "/" + parseFile + "/";
        LogToFile.debug("DatabaseInitUtil", "getQuestionImage path = " + path);

        String images = "";
        if (imageFileNames == null || imageFileNames.length == 0 || no <= 0) {
            return "";
        }

        for (String imgName : imageFileNames) {
            if (imageType == IMAGE_TYPE_TITLE && imgName.startsWith(no + "_title")) {
                images = path + imgName + "######";
            }

            if (imageType == IMAGE_TYPE_ANSWER_LIST && imgName.startsWith(no + "_answer_list")) {
                images = path + imgName + "######";
            }

            if (imageType == IMAGE_TYPE_DESC && imgName.startsWith(no + "_answer_desc")) {
                images = path + imgName + "######";
            }
        }

        LogToFile.debug("DatabaseInitUtil", "getQuestionImage images = " + images + " ; no = " + no + " ; imageType = " + imageType);
        return images; //返回图片地址
    }

    private boolean isAnswerLine(String line) {
        // The full-width colon must match exactly, or the line is treated as stem or analysis
        // text.
        if (line.startsWith("参考答案：")) {
            return true;
        }

        return false;
    }

    private boolean isAnalysisLine(String line) {
        if (line.startsWith("解析")) {
            return true;
        }

        return false;
    }

    private String parseAnswerOption(String line) {
        // The whole line must match, and only text that starts with "、" counts: "B、项目经理" gives
        // "项目经理", while "B.xxx" or "Because…" gives null and ends up in the stem. "A、" alone gives
        // "", which the caller also treats as not an option.
        Pattern pattern = Pattern.compile("^[a-dA-D](.*)"); //按照标准的指令去读
        Matcher matcher = pattern.matcher(line);
        if (matcher.matches()) {
            LogToFile.debug("DatabaseInitUtil", "getAnswerList answerTitle = " + matcher.group(0));
            LogToFile.debug("DatabaseInitUtil", "getAnswerList answerText = " + matcher.group(1));

            String answerTitle = matcher.group(0);
            String answerText = matcher.group(1);

            if (TextUtils.isEmpty(answerTitle) || TextUtils.isEmpty(answerText)) {
                return null;
            }

            if (answerText.startsWith("、")) {
                LogToFile.debug("DatabaseInitUtil", "answerText = " + answerText);
                return answerText.replaceFirst("、", "");
            }

            return null;
        }

        return null;
    }

    private String parseQuestionNo(String line) {
        // "12、题干" gives "12"; "2019年…" gives null because its rest does not start with "、", and a
        // bare "12" gives null because its rest is empty.
        Pattern pattern = Pattern.compile("^(\\d+)(.*)");
        Matcher matcher = pattern.matcher(line);
        if (matcher.matches()) {
            LogToFile.debug("DatabaseInitUtil", "title1 = " + matcher.group(1));
            LogToFile.debug("DatabaseInitUtil", "title2 = " + matcher.group(2));

            String title1 = matcher.group(1);
            String title2 = matcher.group(2);

            if (TextUtils.isEmpty(title1) || TextUtils.isEmpty(title2)) {
                return null;
            }

            if (title2.startsWith("、")) {
                LogToFile.debug("DatabaseInitUtil", "title = " + title2);
                return title1;
            }

            return null;
        }

        return null;
    }

    /**
     * CategoryType   -   begin
     * CategoryType   -   begin
     * CategoryType   -   begin
     */

    private void initCategories() {  //题目所有的列表
        String[] fileNamesCategoryType = null;

        // Each key is used directly as an assets folder path, and every file listed in that folder
        // is one exam period.
        for (String path : CategoryNames.categoryTypeNames.keySet()) {  //每个类型的路径
            try {
                fileNamesCategoryType = assets.list(path); //列出每个路径中下面所有的文件
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A folder that is missing or empty saves no CategoryType for that key.
            if (fileNamesCategoryType != null && fileNamesCategoryType.length != 0) { //有文件就写入数据库
                LogToFile.debug("DatabaseInitUtil", "initCategoryDb path = " + path);

                List<CategoryItem> categoryItems = buildCategoryItems(path, fileNamesCategoryType); //建立每一条
                CategoryType categoryType = new CategoryType(path, CategoryNames.categoryTypeNames.get(path), categoryItems);
                LogToFile.debug("DatabaseInitUtil", "initCategoryDb " + categoryType);
                categoryType.save();
            }
        }
    }

    private List<CategoryItem> buildCategoryItems(String parentPath, String[] fileNames) {  //文件路径和列表
        List<CategoryItem> categoryItemList = new ArrayList<>(); //最终返回所有的单条考卷列表
        for (String period : fileNames) {  //每个考卷
            LogToFile.debug("DatabaseInitUtil", "initCategoryItem period = " + period);

            // The period is set before splitting, but an item whose name fails splitPeriod is
            // skipped and never saved.
            CategoryItem categoryItem = new CategoryItem();
            categoryItem.setPeriod(period);
            String[] periodYM = splitPeriod(period); //按点拆分成年份和月份
            if (periodYM == null) {
                LogToFile.debug("DatabaseInitUtil", "initCategoryItem periodYM is null");
                continue;
            }

            // A name without a month, or a month missing from halfYearNames, leaves periodToShow unset.
            if (periodYM.length > 1 && CategoryNames.halfYearNames.containsKey(periodYM[1])) {
                // For example "2019.05" splits into "2019" and "05", so periodToShow becomes
                // "2019上半年".
                categoryItem.setPeriodToShow(periodYM[0] + CategoryNames.halfYearNames.get(periodYM[1]));
            }

            // parseQuestions later opens this path, for example "pm/2019.05".
            categoryItem.setAssetsFile(parentPath + "/" + period);
            categoryItem.setExtInfo("上午");
            // Each item is saved before the CategoryType that holds it, so it already has a stored
            // row when the type is saved.
            categoryItem.save();

            LogToFile.debug("DatabaseInitUtil", "initCategoryItem categoryItem = " + categoryItem);
            categoryItemList.add(categoryItem); //把每一期都加入列表
        }

        return categoryItemList;
    }

    /**
     * "2019.05" gives two parts and "2019" gives one, which is kept but gets no display text.
     * "a.b.c" and "." give null, so the file is skipped. split drops trailing empty strings, so
     * "2019." gives one part.
     */
    private String[] splitPeriod(String period) { //这个是把回答的文件名分
        if (TextUtils.isEmpty(period)) {
            return null;
        }

        String[] periodSplit = period.split("\\."); //按点拆分；
        if (periodSplit == null || periodSplit.length <= 0 || periodSplit.length > 2) { //超过两段就是有错误了；
            return null;
        }

        return periodSplit;
    }
    /**
     * CategoryType   -   end
     * CategoryType   -   end
     * CategoryType   -   end
     */


    /**
     * 数据库更新的逻辑   -   begin
     * 数据库更新的逻辑   -   begin
     * 数据库更新的逻辑   -   begin
     */
    public void updateDatabase() {
        // Unlike initDatabase, nothing is cleared and no init flag is written.
        ExecutorsUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                updateCategories();
            }
        });
    }

    /**
     * UPDATE   Questions
     * UPDATE   Questions
     * UPDATE   Questions
     */
    private void updateQuestions(List<CategoryItem> categoryItems) {
        // Works like initQuestions, but only on the items passed in, which are the new periods
        // from buildNewCategoryItems.
        LogToFile.debug("DatabaseInitUtil", "updateQuestion");

        for (CategoryItem categoryItem : categoryItems) { //为每一期解析题目
            LogToFile.debug("DatabaseInitUtil", "updateQuestion item = " + categoryItem);

            String assetsFile = categoryItem.getAssetsFile();
            if (TextUtils.isEmpty(assetsFile)) {
                continue;
            }

            LogToFile.debug("DatabaseInitUtil", "updateQuestion assetsFile = " + assetsFile);
            List<QuestionItem> questionItems = parseQuestions(assetsFile);
            if (questionItems != null && questionItems.size() != 0) {
                categoryItem.setQuestionItems(questionItems);
                categoryItem.save();
            }
        }
    }

    /**
     * UPDATE   CategoryType   -   begin
     * UPDATE   CategoryType   -   begin
     * UPDATE   CategoryType   -   begin
     */
//    更改期数

    private void updateCategories() {
        String[] fileNamesCategoryType = null;
        for (String categoryType : CategoryNames.categoryTypeNames.keySet()) {
            try {
                fileNamesCategoryType = assets.list(categoryType);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (fileNamesCategoryType != null && fileNamesCategoryType.length != 0) {
                LogToFile.debug("DatabaseInitUtil", "updateCategoryDb path = " + categoryType);

                List<CategoryItem> categoryItemList = buildNewCategoryItems(categoryType, fileNamesCategoryType);//建立新的列表
                // When there are no new periods, the type row is left untouched and no files are
                // parsed.
                if (categoryItemList == null || categoryItemList.size() <= 0) {
                    continue;
                }

                List<CategoryType> categoryTypeList = LitePal.where("categoryType == ?", categoryType).find(CategoryType.class);
                LogToFile.debug("DatabaseInitUtil", "updateCategoryItem categoryTypeList size : " + categoryTypeList.size());
                // With no row for this type, one is inserted that holds just the new items.
                if (categoryTypeList == null || categoryTypeList.size() == 0) {
                    CategoryType categoryTypeDb = new CategoryType(categoryType, CategoryNames.categoryTypeNames.get(categoryType), categoryItemList);
                    categoryTypeDb.save();
                    LogToFile.debug("DatabaseInitUtil", "updateCategoryDb insert " + categoryTypeDb);

                } else {
                    // Exactly one row is updated with the new items. With more than one row the
                    // case is only logged, yet the questions below are still parsed.
                    if (categoryTypeList.size() == 1) {
                        CategoryType categoryTypeDb = categoryTypeList.get(0);
                        categoryTypeDb.setCategoryItems(categoryItemList);
                        categoryTypeDb.save();

                        LogToFile.debug("DatabaseInitUtil", "updateCategoryDb update " + categoryTypeDb);
                    } else {
                        LogToFile.debug("DatabaseInitUtil", "categoryType : " + categoryType + " size > 1, is not right");
                    }
                }

                updateQuestions(categoryItemList); //更改试卷；
            }
        }
    }

    //只为数据库中还没有的期数建立记录
    private List<CategoryItem> buildNewCategoryItems(String parentPath, String[] fileNames) {  //文件路径和列表
        // A period counts as present if a CategoryItem has that name under this type's folder. A
        // name that fails splitPeriod is skipped and not saved.
        List<CategoryItem> categoryItemList = new ArrayList<>(); //最终返回所有的单条考卷列表
        for (String period : fileNames) {  //每个考卷
            LogToFile.debug("DatabaseInitUtil", "updateCategoryItem period = " + period); //看看最后到什么文件了
            // Both period and assetsFile must match, so the same file name under a different type
            // folder counts as new.
            List<CategoryItem> categoryItems = LitePal.where("period == ? and assetsFile == ?", period, parentPath + "/" + period).find(CategoryItem.class);
            boolean isEmpty = categoryItems.isEmpty();
            LogToFile.debug("DatabaseInitUtil", "updateCategoryItem isEmpty : " + isEmpty);
            if (!isEmpty) {
                continue;
            } //数据库中已有这一期就跳过
            CategoryItem categoryItem = new CategoryItem();
            categoryItem.setPeriod(period);
            String[] periodYM = splitPeriod(period);
            if (periodYM == null) {
                LogToFile.debug("DatabaseInitUtil", "updateCategoryItem periodYM is null");
                continue;
            }

            if (periodYM.length > 1 && CategoryNames.halfYearNames.containsKey(periodYM[1])) {
                categoryItem.setPeriodToShow(periodYM[0] + CategoryNames.halfYearNames.get(periodYM[1]));
            }

            categoryItem.setAssetsFile(parentPath + "/" + period);
            categoryItem.setExtInfo("上午");
            categoryItem.save();

            LogToFile.debug("DatabaseInitUtil", "updateCategoryItem categoryItem = " + categoryItem);
            categoryItemList.add(categoryItem);
        }

        return categoryItemList;
    }
    /**
     * UPDATE   CategoryType   -   end
     * UPDATE   CategoryType   -   end
     * UPDATE   CategoryType   -   end
     */
}
