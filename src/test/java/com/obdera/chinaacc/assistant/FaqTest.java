package com.obdera.chinaacc.assistant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.obdera.chinaacc.assistant.app.ui.LoginAct;
import com.obdera.chinaacc.assistant.faq.data.FaqDao;
import com.obdera.chinaacc.assistant.faq.ui.FaqListAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaqTest extends AppTestBase {

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void myQuestionsComePageByPageAndAreKept() throws Exception {
        final LoginAct login = login("zhangsan", "abc123");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        settle();
        final FaqListAct questions = start(FaqListAct.class);
        final ListView list = (ListView) questions.findViewById(R.id.faq_list);
        // twelve questions, ten a page
        waitFor(() -> rows(list) == 10);
        questions.onLoadMore();
        waitFor(() -> rows(list) == 12);
        waitFor(() -> new FaqDao(questions).findRecent("20").size() == 12);
    }
}
