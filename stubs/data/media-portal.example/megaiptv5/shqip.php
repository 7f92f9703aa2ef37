<?xml version="1.0" encoding="UTF-8"?>
<kategorit>
  <kategoria><emri>Kombetare</emri><linku>http://iptv-lists.example/lista/kanale.php?k=1</linku><radhitja>1</radhitja><mtreu>xml</mtreu><fotografia>http://logo-host.example/logo5/kombetare.png</fotografia><useragent>MegaPlayer/1</useragent></kategoria>
  <kategoria><emri>Lista</emri><linku>http://iptv-lists.example/lista/shqip.m3u</linku><radhitja>2</radhitja><mtreu>m3u-arhiva-MegaPlayer/2</mtreu></kategoria>
  <kategoria><emri>Te mbrojtura</emri><linku>http://iptv-lists.example/lista/mbrojtura.php?k=1</linku><radhitja>a-b-1234</radhitja><mtreu>xml</mtreu></kategoria>
</kategorit>
