/*
 * Builds a scrolling list of every lesson annotation in a course, grouped under one header row per
 * chapter, and keeps one annotation highlighted as the current one. The fragment creates its inner
 * data source once it has both a course (from prepare) and the bound list view. The data source
 * fills its sections and notifies the fragment, which then switches between the list and an empty
 * panel. Taps arrive as "didSelectAnnotation" with a lesson/annotation pair; they move the
 * highlight and are forwarded to a weakly held outer delegate. Setting the current lesson or
 * annotation from outside selects and may auto-scroll, and a connectivity-change message rebuilds
 * rows and rebinds visible cells.
 */
package in.mjg.frontendmasters.screens.courses;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beldafen.services.Messenger;
import com.tonyodev.fetch2.Download;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.adapters.CollectionDataSource;
import in.mjg.frontendmasters.common.interfaces.ScreenDataSourceDelegate;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.receivers.NetworkChangeReceiver;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.common.views.ScreenEmptyView;
import in.mjg.frontendmasters.models.Chapter;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.models.Lesson;
import in.mjg.frontendmasters.screens.courses.views.CourseChapterCellView;
import in.mjg.frontendmasters.screens.courses.views.CourseContentAnnotationCellView;
import in.mjg.frontendmasters.services.Downloader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class CourseContentAnnotationsFragment extends Fragment implements SelectionDelegate,
                                                                          ScreenDataSourceDelegate,
                                                                          Messenger.Observer
{

    private static final String TAG = "CourseContentAnnotation";
    public enum Messages
    {

    }

    @BindView(R.id.emptyPanelView) protected ScreenEmptyView emptyPanelView;
    @BindView(R.id.listView) protected RecyclerView listView;

    /**
     * Held weakly so this fragment does not keep its delegate alive; once the referent is
     * collected, selections are only logged.
     */
    private WeakReference<SelectionDelegate> selectionDelegateRef;
    private CourseContentAnnotationsDataSource dataSource;
    /**
     * Set by prepare; initDataSource does nothing while it is null.
     */
    private Course course;
    /**
     * Kept here as well as in the data source, so values set before the data source exists are
     * passed to it when initDataSource builds it.
     */
    private Lesson currentLesson;
    private Lesson.LessonAnnotation currentAnnotation;

    /**
     * Turns the course into sections of row maps for the base collection data source; each row map
     * names its cell view class under "type" plus the values that cell needs. Every position it
     * computes is a flat adapter position across all sections.
     */
    class CourseContentAnnotationsDataSource extends CollectionDataSource
    {
        private Course course;
        private Lesson currentLesson;
        private Lesson.LessonAnnotation currentAnnotation;

        public CourseContentAnnotationsDataSource(RecyclerView tableView,
                                                  ScreenDataSourceDelegate delegate,
                                                  SelectionDelegate selectionDelegate,
                                                  Course course,
                                                  Lesson lesson,
                                                  Lesson.LessonAnnotation annotation)
        {
            super(tableView, delegate, selectionDelegate);
            this.course            = course;
            this.currentLesson     = lesson;
            this.currentAnnotation = annotation;

            // Both steps are posted to the current thread's message queue instead of run inline,
            // so they run after the constructor returns and the fragment's dataSource field points
            // at this object; selectCurrentAnnotation goes through scrollTo, which reads
            // getDataSource(). The second post puts selection after the rows from requestData are
            // in place.
            new Handler().postDelayed( new Runnable() {
                @Override
                public void run()
                {
                    requestData();
                    new Handler().postDelayed( new Runnable() {
                        @Override
                        public void run()
                        {
                            selectCurrentAnnotation();
                        }
                    }, 10);
                }
            }, 10);
        }

        /**
         * Rebuilds rows, refreshes the adapter, then reports the update so the fragment can switch
         * between list and empty panel.
         */
        private void requestData()
        {
            generateViewModel();
            adapter.notifyDataSetChanged();
            notifyDelegateDataUpdated(null);
        }

        /**
         * True as soon as any lesson in any chapter has at least one annotation; false with no
         * course or a course with no annotations at all, which makes the fragment show the empty
         * panel.
         */
        @Override
        public Boolean canShowData()
        {
            if ( course == null ) {
                return false;
            }

            for (Chapter chapter: course.getChapters())
            {
                for( Lesson lesson: chapter.getLessons() ) {
                    if ( lesson.getAnnotations().size() > 0 ) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Collects the currently attached child views, casting each to ItemView, so every row view
         * in this list must implement ItemView.
         */
        @Override
        protected List<ItemView> findTableCellViews(RecyclerView recyclerView)
        {
            List<ItemView> views = new ArrayList<>();
            for ( int idx = 0; idx < recyclerView.getChildCount(); idx++ )
            {
                views.add((ItemView)recyclerView.getChildAt(idx));
            }
            return views;
        }

        /**
         * Leaves sections untouched when there is nothing to show or the fragment has no context,
         * so an earlier model stays in place. Otherwise each chapter gets a header row followed by
         * one row per annotation, in chapter, lesson and annotation order. Connectivity is read
         * once per build and copied into every row, and each row carries its lesson's download
         * entry from Downloader.
         */
        @Override
        public void generateViewModel()
        {
            if ( !canShowData() ) {
                return;
            }

            if ( getContext() == null ) {
                return;
            }

            sections = new ArrayList<Map<String,Object>>();
            final Boolean connected = NetworkChangeReceiver.getConnectivityStatus( getContext() ) != NetworkChangeReceiver.TYPE_NOT_CONNECTED;

            for ( final Chapter chapter: course.getChapters() )
            {
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                rows.add( new HashMap<String, Object>() {{
                    put("type", CourseChapterCellView.class);
                    put("chapter", chapter);
                }} );

                for( final Lesson lesson: chapter.getLessons() )
                {
                    final Download download = Downloader.getInstance().get( course.getHash(), lesson.getHash() );

                    for( final Lesson.LessonAnnotation annotation : lesson.getAnnotations() )
                    {
                        Map<String, Object> rowData = new HashMap<String, Object>() {{
                            put("type", CourseContentAnnotationCellView.class);
                            put("course", course);
                            put("lesson", lesson );
                            put("lessonAnnotation", annotation );
                            put("download", download );
                            put( "connected", connected );
                            // The tap payload's right side is the annotation; the fragment's
                            // selected() reads it from there to move the highlight.
                            put("tap", new HashMap<String, Object>() {{
                                put("action", "didSelectAnnotation");
                                put("value", new ImmutablePair<Lesson, Lesson.LessonAnnotation>(lesson, annotation));
                            }} );
                        }};
                        rows.add( rowData );
                    }
                }

                // Only chapters that have at least one annotation get a section
                if ( rows.size() > 1 )
                {
                    sections.add( new HashMap<String,Object>() {{
                        put("rows", rows );
                    }} );
                }
            }

            // Called only after sections is filled, so the base class works on the new rows.
            super.generateViewModel();
        }

        // Positions count one header row per chapter with annotations plus one row per annotation
        public Integer getChapterPosition( final Chapter chapter )
        {
            Integer position    = -1;

            if ( chapter == null ) {
                return position;
            }

            if ( sections == null ) {
                return position;
            }

            // Chapters whose annotations() is empty are skipped; every other chapter adds one
            // header and then the total of its lessons' annotation counts. Example: chapter A with
            // 2 annotations, chapter B with 3: position goes from -1 to 0 at A's header, plus 2 to
            // 2, then 3 at B's header, so B returns 3. A chapter never matched gives -1.
            for ( final Chapter innerChapter: course.getChapters() )
            {
                if ( innerChapter.annotations().isEmpty() ) {
                    continue;
                }
                position += 1;
                if ( chapter.equals( innerChapter ) ) {
                    return position;
                }

                Integer lessonAnnotationCount = 0;
                for ( final Lesson lesson: innerChapter.getLessons() ) {
                    lessonAnnotationCount += lesson.getAnnotations().size();
                }
                position += lessonAnnotationCount;
            }

            return -1;
        }

        /**
         * Starts at -1 and adds one for each counted chapter header and one for each annotation
         * passed, so the first annotation of the first annotated chapter is 1 (its header is 0).
         * Null input, no sections yet or no match gives -1, the same value as
         * RecyclerView.NO_POSITION, which callers test against. Matching uses
         * LessonAnnotation.equals.
         */
        public Integer getAnnotationPosition( final Lesson.LessonAnnotation annotation )
        {
            Integer position    = -1;

            if ( annotation == null ) {
                return position;
            }

            if ( sections == null ) {
                return position;
            }

            for ( final Chapter chapter: course.getChapters() )
            {
                if ( chapter.annotations().isEmpty() ) {
                    continue;
                }
                position += 1;

                for ( final Lesson lesson: chapter.getLessons() )
                {
                    for (final Lesson.LessonAnnotation lessonAnnotation : lesson.getAnnotations() )
                    {
                        position += 1;
                        if ( annotation.equals(lessonAnnotation) ) {
                            return position;
                        }
                    }
                }
            }

            return -1;
        }

        /**
         * Uses the data source's own current annotation, set at construction or by
         * setCurrentAnnotation.
         */
        public Integer getCurrentAnnotationPosition()
        {
            return getAnnotationPosition( currentAnnotation );
        }

        /**
         * Rebinds each visible cell with the row now at its adapter position, without notifying
         * the adapter, so a rebuilt model shows in place; views with no adapter position are
         * skipped. Nothing happens until the fragment's dataSource field is assigned.
         */
        public void refreshVisible(RecyclerView table)
        {
            if ( !(dataSource instanceof CollectionDataSource) ) {
                return;
            }

            for ( final ItemView view : findTableCellViews( table ) )
            {
                final int position = table.getChildAdapterPosition( view );
                if ( position == RecyclerView.NO_POSITION ) {
                    continue;
                }

                view.setData( getDataSource().getRow(position) );
            }
        }

        public void scrollTo(final Chapter chapter)
        {
            scrollTo( getChapterPosition( chapter ) );
        }

        public void scrollTo(final Lesson.LessonAnnotation annotation)
        {
            scrollTo( getAnnotationPosition( annotation ) );
        }

        /**
         * A -1 from the position lookups and anything at or past the adapter's item count are
         * ignored; a valid position starts an animated scroll of the fragment's listView with the
         * scroller below.
         */
        public void scrollTo(final Integer position)
        {
            RecyclerView.SmoothScroller scroller = new CourseAnnotationsSmoothScroller( getContext() );
            if ( position == RecyclerView.NO_POSITION || position >= getDataSource().getItemCount() ) {
                return;
            }

            scroller.setTargetPosition( position );
            listView.getLayoutManager().startSmoothScroll(scroller);
        }

        /**
         * Acts only when auto-scroll is on (the setting defaults to true) and the current
         * annotation is not one of the current lesson's annotations. It then scrolls to the
         * nearest annotation at or before the current lesson within its chapter, or to the chapter
         * header when no such lesson exists but the chapter has annotations. A lesson the course
         * does not know stops it early.
         */
        public void scrollToNearestAnnotation()
        {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( getContext() );
            String annotationsAutoScrollKey     = getContext().getString( R.string.settings_ui_annotations_should_autoscroll );
            Boolean shouldAutoScroll            = sharedPreferences.getBoolean(annotationsAutoScrollKey, true);

            if ( !shouldAutoScroll ) {
                return;
            }

            if ( currentLesson == null ) {
                return;
            }

            if ( currentLesson.getAnnotations().contains( currentAnnotation ) ) {
                return;
            }

            Chapter chapter = course.chapter( currentLesson.getHash() );
            int idx         = course.getLessonIndex( currentLesson.getHash() );

            if ( chapter == null ) {
                return;
            }

            if ( idx < 0 ) {
                return;
            }

            // Walk back to the closest earlier lesson that has annotations
            for ( int fdx = idx; fdx >= 0; fdx-- )
            {
                Lesson lesson = chapter.getLessons().get( fdx );
                if ( lesson.getAnnotations().size() > 0 ) {
                    // If the current lesson itself has annotations, target its first one; for an
                    // earlier lesson, target its last, the one closest to the current lesson.
                    // Example: with idx 3, lesson 3 empty and lesson 1 holding annotations a and
                    // b, the walk stops at fdx 1 and scrolls to b.
                    scrollTo( lesson.getAnnotations().get( fdx == idx ? 0 : lesson.getAnnotations().size() - 1 ) );
                    return;
                }
            }

            if ( chapter.annotations().size() > 0 ) {
                scrollTo( chapter );
            }
        }

        /**
         * A null current annotation clears the selection; an annotation not found in the list
         * leaves the existing selection unchanged. Otherwise the row is selected and, if the
         * auto-scroll setting (default true) allows, scrolled to.
         */
        public void selectCurrentAnnotation()
        {
            if ( currentAnnotation == null ) {
                setSelectedPosition( RecyclerView.NO_POSITION );
                return;
            }

            Integer position = getCurrentAnnotationPosition();
            if( position == RecyclerView.NO_POSITION ) {
                return;
            }

            setSelectedPosition(position);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( getContext() );
            String annotationsAutoScrollKey     = getContext().getString( R.string.settings_ui_annotations_should_autoscroll );
            Boolean shouldAutoScroll            = sharedPreferences.getBoolean(annotationsAutoScrollKey, true);

            if ( shouldAutoScroll ) {
                scrollTo( position );
            }
        }

        /**
         * Passes cell taps on through notifySelectionDelegate with action and data unchanged.
         */
        @Override
        public void selected(String action, Object data)
        {
            notifySelectionDelegate( action, data );
        }

        public Course getCourse() {
            return course;
        }

        /**
         * Changing the annotation updates the highlighted row at once and may scroll to it.
         */
        public void setCurrentAnnotation(Lesson.LessonAnnotation annotation) {
            this.currentAnnotation = annotation;
            selectCurrentAnnotation();
        }

        /**
         * Changing the lesson may scroll toward the nearest annotation but leaves the selection as
         * it is.
         */
        public void setCurrentLesson(Lesson lesson) {
            this.currentLesson = lesson;
            scrollToNearestAnnotation();
        }
    }

    /**
     * Smooth scroller used for every programmatic scroll in this list.
     */
    public class CourseAnnotationsSmoothScroller extends LinearSmoothScroller {

        public CourseAnnotationsSmoothScroller(Context context) {
            super(context);
        }

        /**
         * Milliseconds per pixel are 75 divided by screen density: at 480 dpi that is about 0.156
         * ms, so a 1000-pixel scroll takes about 156 ms.
         */
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return 75f/displayMetrics.densityDpi;
        }

        /**
         * SNAP_TO_ANY moves only as far as needed to bring the target row into view rather than
         * pinning it to the top or bottom.
         */
        @Override
        protected int getVerticalSnapPreference() {
            return LinearSmoothScroller.SNAP_TO_ANY;
        }
    }

    private CourseContentAnnotationsDataSource getDataSource()
    {
        return dataSource;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Registers for connectivity-change messages and sets a vertical linear layout. It then tries
     * to build the data source, which works only if prepare already supplied a course.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.fragment_course_content_annotations, container, false);
        ButterKnife.bind( this, view);

        Messenger.getInstance().register( "services::network::connectivity::changed", this );

        LinearLayoutManager layoutManager = new LinearLayoutManager( getActivity().getApplicationContext() );

        listView.setLayoutManager( layoutManager );
        listView.setItemAnimator( new DefaultItemAnimator() );

        initDataSource();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Matches the registration made in onCreateView, so messages stop reaching a fragment
        // whose views are gone.
        super.onDestroyView();
        Messenger.getInstance().unregister( this );
    }

    /**
     * Stores the course and builds a fresh data source if the view already exists.
     */
    public void prepare( final Course course, final CourseSession session )
    {
        this.course = course;
        initDataSource();
    }

    /**
     * Needs both the course and the bound list view, so whichever of prepare and onCreateView runs
     * second creates the data source. Each call replaces the earlier data source and seeds it with
     * the stored current lesson and annotation.
     */
    protected void initDataSource() {
        if ( course == null ) {
            return;
        }
        if ( listView == null ) {
            return;
        }

        dataSource = new CourseContentAnnotationsDataSource( listView, this, this, course, currentLesson, currentAnnotation );
    }

    public void setSelectionDelegate( SelectionDelegate delegate )
    {
        selectionDelegateRef = new WeakReference<>( delegate );
    }

    public SelectionDelegate getSelectionDelegate()
    {
        return selectionDelegateRef.get();
    }

    /**
     * An annotation tap moves the highlight to the tapped annotation before the same action is
     * forwarded, and any other action is only forwarded. The cast expects data to be a Pair whose
     * right side is a LessonAnnotation, as built in generateViewModel.
     */
    @Override
    public void selected(String action, Object data)
    {
        if ( action.equals( "didSelectAnnotation" ) ) {
            getDataSource().setCurrentAnnotation( (Lesson.LessonAnnotation)((Pair)data).getRight() );
            notifySelectionDelegate( action, data );
            return;
        }

        notifySelectionDelegate( action, data );
    }

    @Override
    public void selected(String cell, String action, Object data) {
        notifySelectionDelegate(cell, action, data);
    }

    /**
     * Data updates and the start and end of requests all re-evaluate which of the list and the
     * empty panel is visible.
     */
    @Override
    public void didUpdateData(String operation)
    {
        updateMainUi();
    }

    @Override
    public void didStartRequest(String operation)
    {
        updateMainUi();
    }

    @Override
    public void didResolveRequest(String operation)
    {
        updateMainUi();
    }

    /**
     * Returns early before the view is bound; otherwise shows the list when the data source has
     * any annotation to show, and the empty panel when it has none.
     */
    public void updateMainUi()
    {
        if ( emptyPanelView == null || listView == null ) {
            return;
        }


        if ( dataSource.canShowData() )
        {
            emptyPanelView.setVisibility( View.GONE );
            listView.setVisibility( View.VISIBLE );
        }
        else
        {
            emptyPanelView.setVisibility( View.VISIBLE );
            listView.setVisibility( View.GONE );
        }
    }

    /**
     * With no delegate, or after the weakly held one has been collected, the selection is only
     * written to the log.
     */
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
     * Always stored, so a data source created later by initDataSource starts with it; an existing
     * one is updated and selects the row at once.
     */
    public void setCurrentAnnotation(Lesson.LessonAnnotation annotation) {
        this.currentAnnotation = annotation;

        if ( getDataSource() == null ) {
            return;
        }

        getDataSource().setCurrentAnnotation(currentAnnotation);
    }

    /**
     * Stored for later data sources; an existing one may auto-scroll to the nearest annotation.
     */
    public void setCurrentLesson(Lesson lesson) {
        this.currentLesson = lesson;
        if ( getDataSource() == null ) {
            return;
        }

        getDataSource().setCurrentLesson( this.currentLesson );
    }

    /**
     * A connectivity change rebuilds rows so each carries the new connected flag; other message
     * names are ignored.
     */
    @Override
    public void handleMessage(String name, Object data) {
        switch (name) {
            case "services::network::connectivity::changed":
                synchronizeViewModel();
                break;
        }
    }

    /**
     * Regenerates the model and rebinds only the visible cells, with no full adapter refresh.
     */
    public void synchronizeViewModel() {
        if ( getDataSource() == null ) {
            return;
        }

        getDataSource().generateViewModel();
        getDataSource().refreshVisible( listView );
    }
}
