package com.google.firebase.icing;

public final class R {

	private R() {
	}

	public static final class styleable {

		private styleable() {
		}

		public static final int GlobalSearch_defaultIntentAction = 0;
		public static final int GlobalSearch_defaultIntentActivity = 1;
		public static final int GlobalSearch_defaultIntentData = 2;
		public static final int GlobalSearch_searchEnabled = 3;
		public static final int GlobalSearch_searchLabel = 4;
		public static final int GlobalSearch_settingsDescription = 5;

		public static final int[] GlobalSearch = { R.attr.defaultIntentAction, R.attr.defaultIntentActivity,
				R.attr.defaultIntentData, R.attr.searchEnabled, R.attr.searchLabel, R.attr.settingsDescription };

		public static final int Corpus_contentProviderUri = 0;
		public static final int Corpus_corpusId = 1;
		public static final int Corpus_corpusVersion = 2;
		public static final int Corpus_documentMaxAgeSecs = 3;
		public static final int Corpus_perAccountTemplate = 4;
		public static final int Corpus_schemaOrgType = 5;
		public static final int Corpus_semanticallySearchable = 6;
		public static final int Corpus_trimmable = 7;

		public static final int[] Corpus = { R.attr.contentProviderUri, R.attr.corpusId, R.attr.corpusVersion,
				R.attr.documentMaxAgeSecs, R.attr.perAccountTemplate, R.attr.schemaOrgType, R.attr.semanticallySearchable,
				R.attr.trimmable };

		public static final int Section_indexPrefixes = 0;
		public static final int Section_noIndex = 1;
		public static final int Section_schemaOrgProperty = 2;
		public static final int Section_sectionFormat = 3;
		public static final int Section_sectionId = 4;
		public static final int Section_sectionWeight = 5;
		public static final int Section_subsectionSeparator = 6;

		public static final int[] Section = { R.attr.indexPrefixes, R.attr.noIndex, R.attr.schemaOrgProperty,
				R.attr.sectionFormat, R.attr.sectionId, R.attr.sectionWeight, R.attr.subsectionSeparator };

		public static final int FeatureParam_paramName = 0;
		public static final int FeatureParam_paramValue = 1;

		public static final int[] FeatureParam = { R.attr.paramName, R.attr.paramValue };

		public static final int SectionFeature_featureType = 0;

		public static final int[] SectionFeature = { R.attr.featureType };

		public static final int GlobalSearchCorpus_allowShortcuts = 0;

		public static final int[] GlobalSearchCorpus = { R.attr.allowShortcuts };

		public static final int GlobalSearchSection_sectionContent = 0;
		public static final int GlobalSearchSection_sectionType = 1;

		public static final int[] GlobalSearchSection = { R.attr.sectionContent, R.attr.sectionType };

		public static final int[] AppDataSearch = {};

		public static final int IMECorpus_inputEnabled = 0;
		public static final int IMECorpus_sourceClass = 1;
		public static final int IMECorpus_toAddressesSection = 2;
		public static final int IMECorpus_userInputSection = 3;
		public static final int IMECorpus_userInputTag = 4;
		public static final int IMECorpus_userInputValue = 5;

		public static final int[] IMECorpus = { R.attr.inputEnabled, R.attr.sourceClass, R.attr.toAddressesSection,
				R.attr.userInputSection, R.attr.userInputTag, R.attr.userInputValue };
	}

	public static final class attr {

		private attr() {
		}

		public static final int defaultIntentAction = 0x7f04013a;
		public static final int defaultIntentActivity = 0x7f04013b;
		public static final int defaultIntentData = 0x7f04013c;
		public static final int searchEnabled = 0x7f0403b2;
		public static final int searchLabel = 0x7f0403b5;
		public static final int settingsDescription = 0x7f0403c8;
		public static final int contentProviderUri = 0x7f0400fc;
		public static final int corpusId = 0x7f04010b;
		public static final int corpusVersion = 0x7f04010c;
		public static final int documentMaxAgeSecs = 0x7f040152;
		public static final int perAccountTemplate = 0x7f04037a;
		public static final int schemaOrgType = 0x7f0403ad;
		public static final int semanticallySearchable = 0x7f0403c3;
		public static final int trimmable = 0x7f040489;
		public static final int indexPrefixes = 0x7f040223;
		public static final int noIndex = 0x7f04035d;
		public static final int schemaOrgProperty = 0x7f0403ac;
		public static final int sectionFormat = 0x7f0403b8;
		public static final int sectionId = 0x7f0403b9;
		public static final int sectionWeight = 0x7f0403bb;
		public static final int subsectionSeparator = 0x7f040401;
		public static final int paramName = 0x7f040373;
		public static final int paramValue = 0x7f040374;
		public static final int featureType = 0x7f0401a9;
		public static final int sectionContent = 0x7f0403b7;
		public static final int sectionType = 0x7f0403ba;
		public static final int allowShortcuts = 0x7f04002d;
		public static final int inputEnabled = 0x7f040226;
		public static final int sourceClass = 0x7f0403e7;
		public static final int toAddressesSection = 0x7f040471;
		public static final int userInputSection = 0x7f0404a5;
		public static final int userInputTag = 0x7f0404a6;
		public static final int userInputValue = 0x7f0404a7;
	}

	public static final class id {

		private id() {
		}

		public static final int contact = 0x7f0a024a;
		public static final int date = 0x7f0a0272;
		public static final int demote_common_words = 0x7f0a027a;
		public static final int demote_rfc822_hostnames = 0x7f0a027b;
		public static final int email = 0x7f0a029e;
		public static final int html = 0x7f0a04ab;
		public static final int icon_uri = 0x7f0a0504;
		public static final int index_entity_types = 0x7f0a051f;
		public static final int instant_message = 0x7f0a05c3;
		public static final int intent_action = 0x7f0a05c4;
		public static final int intent_activity = 0x7f0a05c5;
		public static final int intent_data = 0x7f0a05c6;
		public static final int intent_data_id = 0x7f0a05c7;
		public static final int intent_extra_data = 0x7f0a05c8;
		public static final int large_icon_uri = 0x7f0a06d4;
		public static final int match_global_nicknames = 0x7f0a07a5;
		public static final int omnibox_title_section = 0x7f0a07ee;
		public static final int omnibox_url_section = 0x7f0a07ef;
		public static final int plain = 0x7f0a083b;
		public static final int rfc822 = 0x7f0a08f6;
		public static final int text1 = 0x7f0a0a79;
		public static final int text2 = 0x7f0a0a7a;
		public static final int thing_proto = 0x7f0a0aa3;
		public static final int url = 0x7f0a0db2;
	}
}
