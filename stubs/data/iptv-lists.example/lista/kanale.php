<?xml version="1.0" encoding="UTF-8"?>
<kanalet>
  <kanali><emri>Top Channel</emri><linku>http://iptv-lists.example/live/1.m3u8</linku><fotografia>http://logo-host.example/logo5/kanal.png</fotografia><ply>aplayer</ply></kanali>
  <kanali><emri>Klan</emri><linku>http://iptv-lists.example/live/2.m3u8</linku><fotografia>http://logo-host.example/logo5/kanal.png</fotografia><ply>ijk</ply></kanali>
  <kanali><emri>Vizion Plus</emri><linku>http://iptv-lists.example/live/3.m3u8</linku><fotografia>http://logo-host.example/logo5/kanal.png</fotografia><ply>ijkx</ply></kanali>
  <kanali><emri>News 24</emri><linku>http://iptv-lists.example/live/4.m3u8</linku><fotografia>http://logo-host.example/logo5/kanal.png</fotografia><ply>ijkt</ply><ua>MegaPlayer/1</ua></kanali>
  <kanali><emri>A2 CNN</emri><linku>http://iptv-lists.example/live/5.m3u8</linku><fotografia>http://logo-host.example/logo5/kanal.png</fotografia><ply>ijktt</ply></kanali>
  <kanali><emri>Radio Tirana</emri><linku>http://iptv-lists.example/live/6.m3u8</linku><fotografia>http://logo-host.example/logo5/kanal.png</fotografia><ply>radio</ply></kanali>
  <kanali><emri>RTSH 1</emri><linku>http://iptv-lists.example/live/7.m3u8</linku><fotografia>http://logo-host.example/logo5/kanal.png</fotografia><ply>exo</ply><ua>MegaPlayer/1</ua></kanali>
  <kanali><emri>RTSH 2</emri><linku>http://iptv-lists.example/live/8.m3u8</linku><fotografia>http://logo-host.example/logo5/kanal.png</fotografia><ply>exot</ply></kanali>
  <kanali><emri>Kinema</emri><linku>http://iptv-lists.example/live/9.m3u8</linku><fotografia>http://logo-host.example/logo5/kanal.png</fotografia><ply>exofilm</ply></kanali>
  <kanali><emri>Film</emri><linku>http://iptv-lists.example/live/10.m3u8</linku><fotografia>http://logo-host.example/logo5/kanal.png</fotografia><ply>film</ply></kanali>
  <kanali><emri>Faqja</emri><linku>http://media-portal.example/megaiptv5/moti.html</linku><fotografia>http://logo-host.example/logo5/kanal.png</fotografia><ply>fullweb</ply></kanali>
  <kanali><emri>Video</emri><linku>dQw4w9WgXcQ</linku><fotografia>http://logo-host.example/logo5/kanal.png</fotografia><ply>youtube</ply></kanali>
  <kanali><emri>Playlist</emri><linku>PLx0sYbCqOb8TBPRdmBHs5Iftvv9TPboYG</linku><fotografia>http://logo-host.example/logo5/kanal.png</fotografia><ply>youtubepl</ply></kanali>
  <kanali><emri>VLC</emri><linku>http://iptv-lists.example/live/14.m3u8</linku><fotografia>http://logo-host.example/logo5/kanal.png</fotografia><ply>vlc</ply></kanali>
  <kanali><emri>Lajm</emri><linku>Kanali rikthehet neser</linku><fotografia>http://logo-host.example/logo5/kanal.png</fotografia><ply>njoftim</ply></kanali>
  <kanali><emri>Ora News</emri><linku>http://iptv-lists.example/live/16.m3u8</linku><fotografia>http://logo-host.example/logo5/kanal.png</fotografia><ply>mx</ply></kanali>
  <kanali><emri>Ro TV</emri><linku>http://iptv-lists.example/live/17.m3u8</linku><fotografia>http://logo-host.example/logo5/kanal.png</fotografia><ply>aplayer</ply></kanali>
</kanalet>
