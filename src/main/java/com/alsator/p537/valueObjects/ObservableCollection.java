/*
 * ArrayList that tells its registered listeners about additions, removals, clearing and
 * whole-content replacement, each after the change is made. Every callback receives the collection
 * itself, and registering a listener twice keeps one entry. Only the overridden operations notify;
 * other ArrayList mutators such as set, removeAll or remove by index change the list with no
 * callback.
 */
package com.alsator.p537.valueObjects;

import java.util.ArrayList;
import java.util.Collection;

public class ObservableCollection<E> extends ArrayList<E>
{
    private static final long serialVersionUID = 1L;

    private ArrayList<IObservableCollectionListener<E>> _listeners = new ArrayList<IObservableCollectionListener<E>>();

    @Override
    public boolean add(E object)
    {
        boolean result = super.add(object);

        if (result)
        {
            for (IObservableCollectionListener<E> listener : _listeners)
            {
                listener.observableCollectionDidAddObject(this, object);
            }
        }

        return result;
    }

    @Override
    public void add(int index, E object)
    {
        // The index variant sends the same single-add callback, so listeners are not told the
        // position.
        super.add(index, object);

        for (IObservableCollectionListener<E> listener : _listeners)
        {
            listener.observableCollectionDidAddObject(this, object);
        }
    }

    @Override
    public boolean addAll(Collection<? extends E> collection)
    {
        // Listeners are called even when the given collection was empty and nothing was added.
        boolean result = super.addAll(collection);

        for (IObservableCollectionListener<E> listener : _listeners)
        {
            listener.observableCollectionDidAddObjects(this, collection);
        }

        return result;
    }

    @Override
    public boolean remove(Object object)
    {
        // Removes only the first equal element. The cast to E is unchecked, and listeners get the
        // argument passed in rather than the stored element.
        boolean result = super.remove(object);

        if (result)
        {
            for (IObservableCollectionListener<E> listener : _listeners)
            {
                listener.observableCollectionDidRemoveObject(this, (E) object);
            }
        }

        return result;
    }

    @Override
    public void clear()
    {
        // Clearing an already empty list sends no callback.
        if (size() != 0)
        {
            super.clear();

            for (IObservableCollectionListener<E> listener : _listeners)
            {
                listener.observableCollectionDidClear(this);
            }
        }
    }

    public void replace(Collection<? extends E> objects)
    {
        // The snapshot is taken before clearing, so listeners receive the previous contents, while
        // the new contents are passed as the live collection.
        ArrayList<E> oldObjects = new ArrayList<E>(this);

        // The superclass methods are called directly, so the intermediate clear and add fire no
        // callbacks. Only the single replace event goes out, even when nothing changed.
        super.clear();
        super.addAll(objects);

        for (IObservableCollectionListener<E> listener : _listeners)
        {
            listener.observableCollectionDidReplaceObjects(this, oldObjects, this);
        }
    }

    public void addListener(IObservableCollectionListener<E> listener)
    {
        if (!_listeners.contains(listener))
        {
            _listeners.add(listener);
        }
    }

    public void removeListener(IObservableCollectionListener<E> listener)
    {
        if (_listeners.contains(listener))
        {
            _listeners.remove(listener);
        }
    }

    public static interface IObservableCollectionListener<E>
    {
        void observableCollectionDidAddObject(ObservableCollection<E> collection, E object);
        void observableCollectionDidAddObjects(ObservableCollection<E> collection, Collection<? extends E> objects);
        void observableCollectionDidRemoveObject(ObservableCollection<E> collection, E object);
        void observableCollectionDidClear(ObservableCollection<E> collection);
        void observableCollectionDidReplaceObjects(ObservableCollection<E> collection, Collection<? extends E> oldObjects, Collection<? extends E> newObjects);
    }
}
