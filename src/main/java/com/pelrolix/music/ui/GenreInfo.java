/*
 * Holds one genre row's data: its id, first track id, song count, formatted total duration, and
 * whether it contained the track that was current when it was loaded.
 */
package com.pelrolix.music.ui;

class GenreInfo {
	final GenreListFragment owner;
	String name;
	long firstTrackId;
	long genreId;
	String durationText;
	int songCount;
	boolean playing;
	GenreInfo(GenreListFragment genreListFragment, String name, int totalTracks, long genreId,
			long first) {
		this.owner = genreListFragment;
		this.name = name;
		this.songCount = totalTracks;
		this.genreId = genreId;
		this.firstTrackId = first;
	}
}
