package com.pelrolix.music.ui;

/**
 * One row of the genre list. The loader fills durationText and playing after construction.
 */
class GenreInfo {
	final GenreListFragment owner;
	String name;
	long firstTrackId;
	long genreId;
	String durationText;
	int songCount;
	boolean playing;
	GenreInfo(GenreListFragment genreListFragment, String name2, int totalTracks, long genreId2,
			long first) {
		this.owner = genreListFragment;
		this.name = name2;
		this.songCount = totalTracks;
		this.genreId = genreId2;
		this.firstTrackId = first;
	}
}
