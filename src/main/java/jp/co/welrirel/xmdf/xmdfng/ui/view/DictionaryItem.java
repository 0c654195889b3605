package jp.co.welrirel.xmdf.xmdfng.ui.view;

/**
 * One entry of the dictionary spinner that DictSearchManager builds: its id (quick search, all
 * dictionaries or a dictionary id), the dictionary paths and labels searched, and its title.
 */
class DictionaryItem {
	private final String id;
	private final String[] paths;
	private final String[] labels;
	private final String title;

	DictionaryItem(String id, String[] paths, String[] labels, String title) {
		this.id = id;
		this.paths = paths;
		this.labels = labels;
		this.title = title;
	}

	/** Dictionary paths searched, as SearchResultView.setDictionary takes them first. */
	String[] getPath() {
		return paths;
	}

	/** Dictionary labels, as SearchResultView.setDictionary takes them second. */
	String[] getId() {
		return labels;
	}

	/** Title shown for the search, as SearchResultView.setDictionary takes it third. */
	String getType() {
		return title;
	}

	/**
	 * Code of the entry (quick search, all dictionaries or the content id), which
	 * DictSearchPageProvider saves as the selected dictionary and the next list is matched against.
	 */
	String getTitle() {
		return id;
	}
}
