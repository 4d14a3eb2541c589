/*
 * Routes string events to observers by regular expression. One shared instance keeps a set of
 * patterns per observer, and trigger calls an observer once for each of its patterns that the
 * event matches. Observers are held as weak keys, so one that nothing else references can drop out
 * without unregistering. init must run before any other call because it creates the map.
 */
package com.beldafen.services;

import android.content.Context;
import android.util.Log;

import com.google.common.collect.MapMaker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Pattern;

public class Messenger
{
    private static final String  TAG         = "Messenger";

    private static Messenger     instance;
    /**
     * Under weakKeys, keys are compared by identity. An entry can stay with an empty set after its
     * last pattern is unregistered.
     */
    private ConcurrentMap<Observer, HashSet<String>> observers;

    private Messenger()
    {
    }

    public synchronized static Messenger getInstance()
    {
        if (instance == null) 
        {
            instance = new Messenger();
            Log.i(Messenger.TAG, "Messenger");
        }

        return instance;
    }

    public void init(Context context)
    {
        if (observers == null)
            observers = new MapMaker().weakKeys().makeMap();
    }

    public void register(String pattern, Messenger.Observer observer)
    {
        if (pattern == null || observer == null) return;
        if (pattern.length() < 1) return;

        // A pattern repeated for the same observer is stored once, since the set ignores
        // duplicates.
        if (observers.get(observer) == null)
        {
            HashSet<String> s = new HashSet<String>();
            observers.put(observer, s);
        }

        observers.get(observer).add(pattern);
    }

    public void trigger(String event)
    {
        trigger(event, null);
    }

    public void trigger(String event, Object data)
    {
        for (Map.Entry<Messenger.Observer, HashSet<String>> entry : observers.entrySet())
        {
            HashSet<String> matchingPatterns = entry.getValue();
            Messenger.Observer observer = entry.getKey();

            // A copy, so a handler may register or unregister patterns while this loop runs
            for (String pattern : new ArrayList<String>(matchingPatterns))
            {
                // find matches anywhere in the event, and each pattern is compiled on every call,
                // so an invalid pattern throws here. With the patterns "user" and "login$", the
                // event "user.login" reaches the observer twice.
                if (Pattern.compile(pattern).matcher(event).find())
                    observer.handleMessage(event, data);
            }
        }
    }

    public void unregister(Messenger.Observer observer)
    {
        if (observer == null) return;
        observers.remove(observer);
    }

    public void unregister(String pattern, Messenger.Observer observer)
    {
        if (pattern == null || observer == null) return;
        if (pattern.length()  < 1) return;
        HashSet<String> matchingPatterns = observers.get(observer);
        if (matchingPatterns == null) return;
        matchingPatterns.remove(pattern);
    }

    public interface Observer
    {
        public void handleMessage(String pattern, Object data);
    }
}
