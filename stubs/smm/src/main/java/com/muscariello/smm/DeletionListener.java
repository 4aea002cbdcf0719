// Stand-in for the persistence library com.muscariello.smm, written for this project from its callers.
package com.muscariello.smm;

/** Told about each object about to be deleted: first with pretend=true (may veto), then for real. */
public interface DeletionListener {
    void deletionEvent(Object deleting, Object identifier, GenericDao<?, ?> dao, boolean pretend) throws DeletionException;
}
