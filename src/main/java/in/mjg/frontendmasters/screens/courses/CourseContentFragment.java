/*
 * Hosts a course header above a three-tab pager of lessons, notes and annotations fragments, and
 * acts as the selection delegate for the header and all three tabs. Child selections are forwarded
 * to this fragment's own weakly held delegate, except course bookmark actions, which it records
 * through Progress itself. onCreateView must run before prepare, setCurrentLesson or
 * setCurrentAnnotation, because those call into the child fragments it creates. prepare then hands
 * the course and session to the header and every tab, and progress messages for the same session
 * replace the stored session and redraw the header.
 */
package in.mjg.frontendmasters.screens.courses;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beldafen.services.Messenger;
import com.google.android.material.tabs.TabLayout;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.models.Lesson;
import in.mjg.frontendmasters.screens.courses.views.CourseHeaderView;
import in.mjg.frontendmasters.services.Progress;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CourseContentFragment extends Fragment implements SelectionDelegate,
                                                               Messenger.Observer
{
    private static final String TAG = "CourseContentFragment";

    @BindView(R.id.courseHeaderView) protected CourseHeaderView courseHeaderView;
    @BindView(R.id.tabView) protected TabLayout tabView;
    @BindView(R.id.pagerView) protected ViewPager pagerView;

    /**
     * Weak reference; when it is empty or was never set, selections are only logged.
     */
    private WeakReference<SelectionDelegate> selectionDelegateRef;
    private Course course;
    private CourseSession courseSession;
    private CourseContentLessonsFragment lessonsFragment;
    private CourseContentNotesFragment notesFragment;
    private CourseContentAnnotationsFragment annotationsFragment;
    private Lesson currentLesson;
    private Lesson.LessonAnnotation currentAnnotation;

    /**
     * Pager adapter backed by two parallel lists, so the order of add calls fixes each tab's
     * position, title and fragment; the count follows the titles list.
     */
    public class CourseContentAdapter extends FragmentPagerAdapter {

        List<String> titles = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();

        public CourseContentAdapter(FragmentManager fm) {
            super(fm);
        }

        public void add(String title, Fragment fragment) {
            titles.add(title);
            fragments.add(fragment);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    public CourseSession getCourseSession() {
        return courseSession;
    }

    public CourseContentAnnotationsFragment getAnnotationsFragment() {
        return annotationsFragment;
    }

    public CourseContentLessonsFragment getLessonsFragment() {
        return lessonsFragment;
    }

    public CourseContentNotesFragment getNotesFragment() {
        return notesFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.fragment_course_content, container, false);
        ButterKnife.bind( this, view);

        // Released by the unregister call in onDestroyView.
        Messenger.getInstance().register( "services::progress::updated::session", this );

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        // Reuse the pager's fragments restored by the fragment manager
        if ( savedInstanceState != null ) {
            // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives the
            // fragments it adds, and positions 0, 1 and 2 follow the add order below. Using the
            // restored instances means the delegates and prepare calls below reach the fragments
            // actually shown, not new unattached copies.
            lessonsFragment     = (CourseContentLessonsFragment)fragmentManager.findFragmentByTag("android:switcher:" + R.id.pagerView + ":0");
            notesFragment       = (CourseContentNotesFragment)fragmentManager.findFragmentByTag("android:switcher:" + R.id.pagerView + ":1");
            annotationsFragment = (CourseContentAnnotationsFragment)fragmentManager.findFragmentByTag("android:switcher:" + R.id.pagerView + ":2");
        }

        // On a first creation, or when a lookup finds nothing, a new fragment is made.
        if ( lessonsFragment == null ) {
            lessonsFragment = new CourseContentLessonsFragment();
        }
        if ( notesFragment == null ) {
            notesFragment = new CourseContentNotesFragment();
        }
        if ( annotationsFragment == null ) {
            annotationsFragment = new CourseContentAnnotationsFragment();
        }

        // Every child reports to this fragment; without these calls their selections would only be
        // logged.
        courseHeaderView.setSelectionDelegate(this);
        lessonsFragment.setSelectionDelegate(this);
        notesFragment.setSelectionDelegate(this);
        if ( annotationsFragment == null ) {
            Log.i(TAG, "");
        }
        annotationsFragment.setSelectionDelegate(this);

        CourseContentAdapter adapter = new CourseContentAdapter( fragmentManager );
        adapter.add( "Lessons",         lessonsFragment );
        adapter.add( "Notes",           notesFragment );
        adapter.add( "Annotations",     annotationsFragment );

        // setupWithViewPager builds one tab per page, titled by getPageTitle.
        pagerView.setAdapter( adapter);
        tabView.setupWithViewPager( pagerView );

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Messenger.getInstance().unregister( this );
    }

    /**
     * Stores both values and refreshes the header (a no-op while either is null) before passing
     * them to each tab, which must already exist from onCreateView.
     */
    public void prepare( final Course course, final CourseSession session )
    {
        this.course         = course;
        this.courseSession  = session;
        updateCourseHeaderUi();

        this.lessonsFragment.prepare( this.course, this.courseSession );
        this.notesFragment.prepare( this.course, this.courseSession );
        this.annotationsFragment.prepare( this.course, this.courseSession );
    }

    public void setSelectionDelegate( SelectionDelegate delegate )
    {
        selectionDelegateRef = new WeakReference<>( delegate );
    }

    public SelectionDelegate getSelectionDelegate()
    {
        return selectionDelegateRef.get();
    }

    @Override
    public void selected( String action, Object data )
    {
        notifySelectionDelegate( action, data );
    }

    /**
     * A "set-bookmarked" or "unset-bookmarked" action from the "course" cell records the bookmark
     * state, with data cast to String, and stops there. Everything else goes to the outer delegate
     * with the three values in the same order.
     */
    @Override
    public void selected(String action, String cell, Object data) {
        if ( action.equals( "set-bookmarked" ) && cell.equals( "course" ) ) {
            Progress.getInstance().recordCourseBookmarked( this.course, this.courseSession, (String)data, true );
            return;
        }

        if ( action.equals( "unset-bookmarked" ) && cell.equals( "course" ) ) {
            Progress.getInstance().recordCourseBookmarked( this.course, this.courseSession, (String)data, false );
            return;
        }

        notifySelectionDelegate(action, cell, data);
    }

    protected void notifySelectionDelegate( String action, Object data )
    {
        if ( selectionDelegateRef == null ) {
            Log.i(TAG, action + ":" + data);
            return;
        }

        SelectionDelegate selectionDelegate = selectionDelegateRef.get();

        if( selectionDelegate == null ) {
            Log.i(TAG, action + ":" + data);
            return;
        }

        selectionDelegate.selected(action, data);
    }

    protected void notifySelectionDelegate( String cell, String action, Object data )
    {
        if ( selectionDelegateRef == null ) {
            Log.i(TAG, cell + ":" + action + ":" + data);
            return;
        }

        SelectionDelegate selectionDelegate = selectionDelegateRef.get();

        if( selectionDelegate == null ) {
            Log.i(TAG, cell + ":" + action + ":" + data);
            return;
        }

        selectionDelegate.selected(cell, action, data);
    }

    /**
     * Stored, then passed to the annotations tab, which selects the row once its data source
     * exists.
     */
    public void setCurrentAnnotation(Lesson.LessonAnnotation annotation) {
        this.currentAnnotation = annotation;
        annotationsFragment.setCurrentAnnotation(annotation);
    }

    /**
     * Only the annotations tab follows the current lesson, which it uses to auto-scroll.
     */
    public void setCurrentLesson(Lesson lesson) {
        this.currentLesson = lesson;
        annotationsFragment.setCurrentLesson(lesson);
    }

    /**
     * Header data is a map of the course and its session; nothing is drawn until both are set.
     */
    protected void updateCourseHeaderUi() {
        if ( this.course == null || this.courseSession == null ) {
            return;
        }

        HashMap<String,Object> rowData = new HashMap<String, Object>() {{
            put("course", course);
            put("courseSession", courseSession);
        }};

        courseHeaderView.setData( rowData );
    }

    /**
     * Before prepare no session is stored, so updates are ignored. After that only a session whose
     * hash matches the stored one is adopted; it replaces the stored object and the header is
     * redrawn. Data is cast to CourseSession.
     */
    @Override
    public void handleMessage(String name, Object data) {
        switch (name) {
            case "services::progress::updated::session":
                if ( this.courseSession == null ) {
                    return;
                }

                CourseSession courseSession = (CourseSession)data;
                if (!courseSession.getHash().equals(this.courseSession.getHash()) ) {
                    return;
                }

                this.courseSession = courseSession;
                updateCourseHeaderUi();
                break;
        }
    }
}
