/*
 * Stack that never holds the same element twice and reports pushes, pops, pop-to and clear to its
 * registered listeners. On an empty stack, peek and pop return null instead of throwing. Each
 * notification loop walks a copy of the listener list and skips any listener removed in the
 * meantime, so a handler may add or remove listeners while it is being called.
 */
package com.alsator.p537.valueObjects;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Stack;

public class ObservableStack<E> extends Stack<E>
{
    private static final long serialVersionUID = 1L;

    private ArrayList<IObservableStackListener<E>> _listeners = new ArrayList<IObservableStackListener<E>>();

    @Override
    public E peek()
    {
        return size() == 0 ? null : super.peek();
    }
    
    @Override
    public E push(E object)
    {
        // A duplicate push is refused: nothing changes, no callback runs, and null is returned
        // instead of the object.
        if (contains(object))
        {
            object = null;
        }
        else
        {
            super.push(object);

            for (IObservableStackListener<E> listener : new ArrayList<IObservableStackListener<E>>(_listeners))
            {
                if (_listeners.contains(listener))
                {
                    listener.stackDidPushObject(this, object);
                }
            }
        }

        return object;
    }

    @Override
    public E pop()
    {
        E object;

        // Popping an empty stack returns null with no callback, unlike Stack, which throws
        // EmptyStackException.
        if (size() == 0)
        {
            object = null;
        }
        else
        {
            object = super.pop();

            for (IObservableStackListener<E> listener : new ArrayList<IObservableStackListener<E>>(_listeners))
            {
                if (_listeners.contains(listener))
                {
                    listener.stackDidPopObject(this, object);
                }
            }
        }

        return object;
    }

    public void popTo(E object)
    {
        // If the object is not on the stack, nothing happens. If it is already on top, the loop
        // removes nothing, but listeners still get an empty removed list.
        if (contains(object))
        {
            ArrayList<E> removedObjects = new ArrayList<E>();

            // Stops at the topmost entry equal to the object, as contains above found it;
            // removedObjects is ordered from the old top downward.
            while (!Objects.equals(object, peek()))
            {
                removedObjects.add(peek());
                // The super call removes entries without firing a pop callback for each one;
                // listeners instead get one pop-to event with the whole list.
                super.pop();
            }

            for (IObservableStackListener<E> listener : new ArrayList<IObservableStackListener<E>>(_listeners))
            {
                if (_listeners.contains(listener))
                {
                    listener.stackDidPopToObject(this, object, removedObjects);
                }
            }
        }
    }

    @Override
    public void clear()
    {
        // An empty stack sends no clear callback.
        if (size() != 0)
        {
            super.clear();

            for (IObservableStackListener<E> listener : new ArrayList<IObservableStackListener<E>>(_listeners))
            {
                if (_listeners.contains(listener))
                {
                    listener.stackDidClear(this);
                }
            }
        }
    }

    public void addListener(IObservableStackListener<E> listener)
    {
        if (!_listeners.contains(listener))
        {
            _listeners.add(listener);
        }
    }

    public void removeListener(IObservableStackListener<E> listener)
    {
        if (_listeners.contains(listener))
        {
            _listeners.remove(listener);
        }
    }

    public static interface IObservableStackListener<E>
    {
        void stackDidPushObject(ObservableStack<E> stack, E object);
        void stackDidPopObject(ObservableStack<E> stack, E object);
        void stackDidPopToObject(ObservableStack<E> stack, E object, ArrayList<E> removedObjects);
        void stackDidClear(ObservableStack<E> stack);
    }
}
