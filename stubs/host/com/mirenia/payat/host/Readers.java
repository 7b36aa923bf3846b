/*
 * Stand-in for the reader service's endpoint: the per-phone audio table of the audio-jack readers (the
 * state's "reader_models": phone model, mParam1, mParamvol).
 */
package com.mirenia.payat.host;

class Readers {
	Readers(PayServer server) {
		server.on("kkokjeeMsm2000", r -> PayServer.ok().put("list", server.data.getJSONArray("reader_models")));
	}
}
