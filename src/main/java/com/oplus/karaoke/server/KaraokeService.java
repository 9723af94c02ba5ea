/*
 * Exposes karaoke audio controls to other processes through a Binder. KaraokeServiceBinder is
 * created with the service and handed to every client from onBind. Each incoming call is logged
 * and then forwarded to the method of the same name that KaraokeService inherits from
 * OppoKaraokeService. The service and its binder share only the owner reference, which ties each
 * remote call to this service instance.
 */
package com.oplus.karaoke.server;

import android.content.Intent;
import android.os.IBinder;

import app.util.Logger;

import com.coloros.karaoke.server.OppoKaraokeService;

public class KaraokeService extends OppoKaraokeService {
    /**
     * Built once, during construction, with this service as its owner, so every bind receives the
     * same binder instance.
     */
    public IBinder karaokeServiceBinder = new KaraokeServiceBinder(this);

    /**
     * Every override follows the same pattern: it logs the method name, then delegates to owner.
     * When owner is null, void calls do nothing and getVersion returns -1.
     */
    public static class KaraokeServiceBinder extends KaraokeServiceAidlInterface.KaraokeServiceAidlStub {
        public KaraokeService owner;

        public KaraokeServiceBinder(KaraokeService owner) {
            this.owner = owner;
        }

        @Override
        public void setVolume(int volume) {
            Logger.debug("KaraokeService", "setVolume");
            // owner is set only in the constructor, but the field is public and can be cleared;
            // this check turns a call after that into a no-op.
            if (this.owner != null) {
                this.owner.setVolume(volume);
            }
        }

        @Override
        public void setHeadsetState(boolean isOn) {
            Logger.debug("KaraokeService", "setHeadsetState");
            if (this.owner != null) {
                this.owner.setHeadsetState(isOn);
            }
        }

        @Override
        public void setActiveClient(String pkgName) {
            Logger.debug("KaraokeService", "setActiveClient");
            if (this.owner != null) {
                this.owner.setActiveClient(pkgName);
            }
        }

        @Override
        public void resetActiveClient(String pkgName, boolean isShowDialog) {
            Logger.debug("KaraokeService", "resetActiveClient");
            if (this.owner != null) {
                this.owner.resetActiveClient(pkgName, isShowDialog);
            }
        }

        @Override
        public void setPermitBits(int authBits, int pid, int uid, String pkgName) {
            Logger.debug("KaraokeService", "setPermitBits");
            if (this.owner != null) {
                this.owner.setPermitBits(authBits, pid, uid, pkgName);
            }
        }

        @Override
        public int getVersion() {
            Logger.debug("KaraokeService", "getVersion");
            if (this.owner != null) {
                return this.owner.getVersion();
            }
            // Remote callers get -1, not an exception, when no owner is attached.
            return -1;
        }

        @Override
        public void setRecordingWetSound(boolean isWetSound) {
            Logger.debug("KaraokeService", "setRecordingWetSound");
            if (this.owner != null) {
                this.owner.setRecordingWetSound(isWetSound);
            }
        }

        @Override
        public void setEqualizerType(int type) {
            Logger.debug("KaraokeService", "setEqualizerType");
            if (this.owner != null) {
                this.owner.setEqualizerType(type);
            }
        }

        @Override
        public void setAudioLoopbackOn(boolean isOn) {
            Logger.debug("KaraokeService", "setAudioLoopbackOn");
            if (this.owner != null) {
                this.owner.setAudioLoopbackOn(isOn);
            }
        }

        @Override
        public void setMixSoundType(int type) {
            Logger.debug("KaraokeService", "setMixSoundType");
            if (this.owner != null) {
                this.owner.setMixSoundType(type);
            }
        }

        @Override
        public void setTones(int tones) {
            Logger.debug("KaraokeService", "setTones");
            if (this.owner != null) {
                this.owner.setTones(tones);
            }
        }
    }

    @Override // com.coloros.karaoke.server.OppoKaraokeService
    public boolean isFloatViewEnabled() {
        // Always reports the floating view as enabled, whatever the superclass would decide.
        return true;
    }

    @Override // com.coloros.karaoke.server.OppoKaraokeService
    public IBinder onBind(Intent i) {
        // The superclass still runs its bind handling, but its return value is dropped, so clients
        // always get karaokeServiceBinder.
        super.onBind(i);
        return this.karaokeServiceBinder;
    }

    @Override // com.coloros.karaoke.server.OppoKaraokeService
    public boolean onUnbind(Intent i) {
        Logger.debug("KaraokeService", "onUnBind:" + i);
        // Logs the unbinding intent and leaves the rebind decision to the superclass.
        return super.onUnbind(i);
    }
}
