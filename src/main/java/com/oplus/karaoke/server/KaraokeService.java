package com.oplus.karaoke.server;

import android.content.Intent;
import android.os.IBinder;

import app.util.Logger;

import com.coloros.karaoke.server.OppoKaraokeService;

public class KaraokeService extends OppoKaraokeService {
    public IBinder karaokeServiceBinder = new KaraokeServiceBinder(this);

    public static class KaraokeServiceBinder extends KaraokeServiceAidlInterface.KaraokeServiceAidlStub {
        public KaraokeService owner;

        public KaraokeServiceBinder(KaraokeService owner) {
            this.owner = owner;
        }

        @Override
        public void setVolume(int volume) {
            Logger.debug("KaraokeService", "setVolume");
            if (this.owner != null) {
                KaraokeService.applyVolume(this.owner, volume);
            }
        }

        @Override
        public void setHeadsetState(boolean isOn) {
            Logger.debug("KaraokeService", "setHeadsetState");
            if (this.owner != null) {
                KaraokeService.applyHeadsetState(this.owner, isOn);
            }
        }

        @Override
        public void setActiveClient(String usage) {
            Logger.debug("KaraokeService", "setActiveClient");
            if (this.owner != null) {
                KaraokeService.applyActiveClient(this.owner, usage);
            }
        }

        @Override
        public void resetActiveClient(String usage, boolean isOn) {
            Logger.debug("KaraokeService", "resetActiveClient");
            if (this.owner != null) {
                KaraokeService.applyResetActiveClient(this.owner, usage, isOn);
            }
        }

        @Override
        public void setPermitBits(int capability, int opCode, int channelMode, String usage) {
            Logger.debug("KaraokeService", "setPermitBits");
            if (this.owner != null) {
                KaraokeService.applyPermitBits(this.owner, capability, opCode, channelMode, usage);
            }
        }

        @Override
        public int getVersion() {
            Logger.debug("KaraokeService", "getVersion");
            if (this.owner != null) {
                return KaraokeService.readVersion(this.owner);
            }
            return -1;
        }

        @Override
        public void setRecordingWetSound(boolean isOn) {
            Logger.debug("KaraokeService", "setRecordingWetSound");
            if (this.owner != null) {
                KaraokeService.applyRecordingWetSound(this.owner, isOn);
            }
        }

        @Override
        public void setEqualizerType(int type) {
            Logger.debug("KaraokeService", "setEqualizerType");
            if (this.owner != null) {
                KaraokeService.applyEqualizerType(this.owner, type);
            }
        }

        @Override
        public void setAudioLoopbackOn(boolean isOn) {
            Logger.debug("KaraokeService", "setAudioLoopbackOn");
            if (this.owner != null) {
                KaraokeService.applyAudioLoopback(this.owner, isOn);
            }
        }

        @Override
        public void setMixSoundType(int type) {
            Logger.debug("KaraokeService", "setMixSoundType");
            if (this.owner != null) {
                KaraokeService.applyMixSoundType(this.owner, type);
            }
        }

        @Override
        public void setTones(int tones) {
            Logger.debug("KaraokeService", "setTones");
            if (this.owner != null) {
                KaraokeService.applyTones(this.owner, tones);
            }
        }
    }

    public static int readVersion(KaraokeService karaokeService) {
        return karaokeService.getVersion();
    }

    public static void applyActiveClient(KaraokeService karaokeService, String usage) {
        karaokeService.setActiveClient(usage);
    }

    public static void applyHeadsetState(KaraokeService karaokeService, boolean isOn) {
        karaokeService.setHeadsetState(isOn);
    }

    public static void applyMixSoundType(KaraokeService karaokeService, int type) {
        karaokeService.setMixSoundType(type);
    }

    public static void applyAudioLoopback(KaraokeService karaokeService, boolean isOn) {
        karaokeService.setAudioLoopbackOn(isOn);
    }

    public static void applyEqualizerType(KaraokeService karaokeService, int type) {
        karaokeService.setEqualizerType(type);
    }

    public static void applyTones(KaraokeService karaokeService, int tones) {
        karaokeService.setTones(tones);
    }

    public static void applyRecordingWetSound(KaraokeService karaokeService, boolean isOn) {
        karaokeService.setRecordingWetSound(isOn);
    }

    public static void applyResetActiveClient(KaraokeService karaokeService, String usage, boolean isOn) {
        karaokeService.resetActiveClient(usage, isOn);
    }

    public static void applyVolume(KaraokeService karaokeService, int volume) {
        karaokeService.setVolume(volume);
    }

    public static void applyPermitBits(KaraokeService karaokeService, int capability, int opCode, int channelMode, String usage) {
        karaokeService.setPermitBits(capability, opCode, channelMode, usage);
    }

    @Override // com.coloros.karaoke.server.OppoKaraokeService
    public boolean isFloatViewEnabled() {
        return true;
    }

    @Override // com.coloros.karaoke.server.OppoKaraokeService
    public IBinder onBind(Intent i) {
        super.onBind(i);
        return this.karaokeServiceBinder;
    }

    @Override // com.coloros.karaoke.server.OppoKaraokeService
    public boolean onUnbind(Intent i) {
        Logger.debug("KaraokeService", "onUnBind:" + i);
        return super.onUnbind(i);
    }
}
